package app.contacts

import androidx.annotation.StringRes

// A single way of contacting a person. The label follows the action; when no
// action is known, it follows the purpose that was asked for (Call, Message,
// or any way there is) and the channel.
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
     * A known action alone decides the label; purpose and channel are read only when the action is
     * UNKNOWN.
     */
    @StringRes
    fun stringResId(): Int = when (action) {
        Action.SENDS_MESSAGE -> R.string.contact_action_message

        Action.STARTS_CALL -> R.string.contact_action_call

        // No action is known: each purpose has its own label per channel.
        Action.UNKNOWN -> when (purpose) {
            // Each branch lists every channel with no else, so a new Channel value will not
            // compile until it gets a label here.
            Mode.CALL -> when (channel) {
                // A phone number shares the plain Call label with STARTS_CALL.
                Channel.PHONE_NUMBER -> R.string.contact_action_call
                Channel.VIDEO_CALL -> R.string.contact_method_video_call
                Channel.SIGNAL -> R.string.contact_method_signal
                Channel.EMAIL -> R.string.contact_method_email
                Channel.SMS -> R.string.contact_method_sms
                Channel.OTHER_APP -> R.string.contact_method_other_app
                Channel.HOME_ADDRESS -> R.string.contact_method_home_address
            }
            Mode.MESSAGE -> when (channel) {
                Channel.PHONE_NUMBER -> R.string.contact_action_message
                Channel.VIDEO_CALL -> R.string.contact_method_video_message
                Channel.SIGNAL -> R.string.contact_method_signal_message
                Channel.EMAIL -> R.string.contact_method_email_message
                Channel.SMS -> R.string.contact_method_sms_message
                Channel.OTHER_APP -> R.string.contact_method_other_app_message
                // Under MESSAGE a home address gets its open label, not a message one.
                Channel.HOME_ADDRESS -> R.string.contact_method_home_address_open
            }
            Mode.ANY -> when (channel) {
                // With any way allowed, a phone number takes the Call label rather than Message.
                Channel.PHONE_NUMBER -> R.string.contact_action_call
                Channel.VIDEO_CALL -> R.string.contact_method_video_call_any
                Channel.SIGNAL -> R.string.contact_method_signal_any
                Channel.EMAIL -> R.string.contact_method_email_any
                Channel.SMS -> R.string.contact_method_sms_any
                Channel.OTHER_APP -> R.string.contact_method_other_app_any
                Channel.HOME_ADDRESS -> R.string.contact_method_home_address_any
            }
        }
    }

}
