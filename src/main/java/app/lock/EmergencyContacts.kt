package app.lock

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.BaseActivity

/**
 * Utility class for emergency contact operations
 */
object EmergencyContacts {
    /**
     * Gets the string resource with "911" replaced by the emergency label
     */
    fun getEmergencyText(activity: BaseActivity, resId: Int): String {
        val template = activity.getString(resId)
        val label = getEmergencyLabel(activity)
        // Replaces every "911" in the template; with label "112", "Call 911" becomes "Call 112".
        return template.replace("911", label)
    }

    /**
     * Gets the string resource with "911" replaced by the emergency number
     */
    fun getEmergencyTextFor(context: AppCompatActivity, resId: Int): String {
        // Unlike getEmergencyText, this inserts the number rather than the label.
        val template = context.getString(resId)
        val number = getEmergencyNumber(context)
        return template.replace("911", number)
    }

    /**
     * Gets emergency number from settings or string resource
     */
    fun getEmergencyNumber(context: AppCompatActivity): String {
        val prefs = context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        // A blank or whitespace-only stored number counts as unset, so the resource default is
        // used.
        val stored = prefs.getString("emergency_number", null)?.trim().orEmpty()
        return if (stored.isNotEmpty()) stored else context.getString(R.string.emergency_default)
    }

    /**
     * Gets emergency label from settings, else the emergency number, else the string resource
     */
    fun getEmergencyLabel(context: AppCompatActivity): String {
        val prefs = context.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
        val label = prefs.getString("emergency_label", null)?.trim()
        return if (!label.isNullOrEmpty()) {
            label
        } else {
            // With a blank label the stored number is shown as the label.
            val number = prefs.getString("emergency_number", null)?.trim().orEmpty()
            if (number.isNotEmpty()) {
                number
            } else {
                context.getString(R.string.emergency_fallback_label)
            }
        }
    }
}
