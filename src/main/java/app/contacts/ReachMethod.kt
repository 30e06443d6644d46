package app.contacts

import androidx.annotation.StringRes
import com.fentaza.chiami.R

// A single way of contacting a person. The label follows the action; for an
// app row, it follows the purpose that was asked for (Call, Message or Video)
// and the channel.
data class ReachMethod(
    val channel: Channel,
    val action: Action,
    val purpose: Mode,
    val detail: String?,
    val dataRowId: Long? = null,
    val mimeType: String? = null,
    val packageName: String? = null,
    val numberLabel: String? = null,
) {
    /**
     * A call or text action alone decides the label; purpose and channel are read only for an app
     * row.
     */
    @StringRes
    fun stringResId(): Int = when (action) {
        Action.TEXT -> R.string.contact_action_message

        Action.CALL -> R.string.contact_action_call

        // An app row: each purpose has its own label per channel.
        Action.APP -> when (purpose) {
            // Each branch lists every channel with no else, so a new Channel value will not
            // compile until it gets a label here.
            Mode.CALL -> when (channel) {
                Channel.PHONE -> R.string.contact_action_call
                Channel.WHATSAPP -> R.string.contact_method_whatsapp
                Channel.TELEGRAM -> R.string.contact_method_telegram
                Channel.SIGNAL -> R.string.contact_method_signal
                Channel.MESSENGER -> R.string.contact_method_messenger
                Channel.VIBER -> R.string.contact_method_viber
                Channel.MEET -> R.string.contact_method_video_call
            }
            Mode.MESSAGE -> when (channel) {
                Channel.PHONE -> R.string.contact_action_message
                Channel.WHATSAPP -> R.string.contact_method_whatsapp_message
                Channel.TELEGRAM -> R.string.contact_method_telegram_message
                Channel.SIGNAL -> R.string.contact_method_signal_message
                Channel.MESSENGER -> R.string.contact_method_messenger_message
                Channel.VIBER -> R.string.contact_method_viber_message
                Channel.MEET -> R.string.contact_method_video_message
            }
            Mode.VIDEO -> when (channel) {
                Channel.PHONE -> R.string.contact_action_call
                Channel.WHATSAPP -> R.string.contact_method_whatsapp_video
                Channel.TELEGRAM -> R.string.contact_method_telegram_video
                Channel.SIGNAL -> R.string.contact_method_signal_video
                Channel.MESSENGER -> R.string.contact_method_messenger_video
                Channel.VIBER -> R.string.contact_method_viber_video
                Channel.MEET -> R.string.contact_method_video_call
            }
        }
    }

}
