package app.lock

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import android.widget.Toast
import app.contacts.Action.CALL as REACH_CALL
import app.contacts.Action.APP as REACH_APP
import app.contacts.Action.TEXT as REACH_SMS
import app.contacts.ReachMethod
import androidx.appcompat.app.AppCompatActivity
import com.fentaza.chiami.R
import androidx.core.content.ContextCompat

/**
 * PhoneLauncher — start a call, an SMS or an intent to the phone dialer or other apps.
 *
 * Every intent is started with [Intent.FLAG_ACTIVITY_NEW_TASK], so a non-activity context works.
 */

object PhoneLauncher {

    /**
     * Tag for every log line written here by startIntent.
     */
    private const val TAG: String = "Chiami/Launch"

    // -----------------------------------------------------------------------------------------------

    /**
     * Start calling a number. Uses the dialer if it cannot make the call itself.
     * May be called in a non-activity context.
     *
     * @see [dialEmergencyNumber]
     */

    @JvmStatic
    fun callNumber (context: Context, number: String?): Boolean =
        number != null && !number.isBlank() && (
          ContextCompat.checkSelfPermission (context, Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED &&
            startIntent (context, Intent (Intent.ACTION_CALL, Uri.fromParts ("tel", number, null))) ||
              dialNumber (context, number)
            )

    /**
     * Open the dialer so that a number can be dialled. Does not start a call on its own.
     * May be called in a non-activity context.
     */

    @JvmStatic
    fun dialNumber (context: Context, number: String?): Boolean =
        number != null && !number.isBlank() &&
          startIntent (context, Intent (Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))

    /**
     * Dial the emergency number from the Settings, or the built-in fallback number. Does not start
     * a call on its own. If even that fails, the dialler is opened without a number.
     */

    @JvmStatic
    fun dialEmergencyNumber (context: AppCompatActivity): Boolean {
        // The emergency number from the Settings may be any string, so it is trimmed before use.
        // An empty one falls back to the built-in number.
        val sp: SharedPreferences = context.applicationContext.getSharedPreferences ("chiami_settings", Context.MODE_PRIVATE)

        var emergencyNumber: String? =
          sp.getString ("emergency_number", null)

        emergencyNumber =
          emergencyNumber?.trim()

        emergencyNumber =
          emergencyNumber ?: ""

        // Reached both when the setting is unset (null became "") and when it held only
        // whitespace, because the value was trimmed first.
        if (emergencyNumber.isEmpty())
            emergencyNumber = context.getString (R.string.calls_emergency_fallback)

        // The second intent carries no number, so the dialler still opens if the tel: intent has
        // no handler or fails to start.
        return startIntent (context, Intent (Intent.ACTION_DIAL, Uri.fromParts ("tel", emergencyNumber, null))) ||
                 startIntent (context, Intent (Intent.ACTION_DIAL))
    }

    /**
     * Call the emergency number from the Settings straight away when CALL_PHONE is granted, else
     * open the dialer with it (see [callNumber]).
     */

    @JvmStatic
    fun callEmergencyNumber (context: AppCompatActivity): Boolean =
        callNumber (context, EmergencyContacts.getEmergencyNumber (context))

    /**
     * Launch the app for [packageName]. Returns `true` if the app was opened.
     */

    @JvmStatic
    fun launchPackage (context: Context, packageName: String): Boolean {
        val intent: Intent? =
          context.packageManager.getLaunchIntentForPackage (packageName)
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity; that case returns false without starting anything.
        return intent != null && startIntent (context, intent)
    }

    /**
     * Open the [method] picked from a contact. Returns `false` if nothing
     * could be opened, leaving the caller free to fall back.
     */

    @JvmStatic
    fun openContactMethod (context: Context, method: ReachMethod): Boolean =
        when (method.action) {
            // This when has no else branch, so it must cover every Action value. A new value
            // will not compile until it is handled here.
            REACH_CALL -> callNumber (context, method.detail)
            // The text screen opens with an empty draft, because no message is passed.
            REACH_SMS -> sendSms (context, method.detail, null)
            REACH_APP -> openAppMethod (context, method)
        }

    /** Open a contact data row in its app, falling back to any viewer, then to launching the app. */

    private fun openAppMethod (context: Context, method: ReachMethod): Boolean {
        // Without a data row id or a MIME type there is nothing to view, so false is returned and
        // no intent is tried.
        val rowId: Long =
          method.dataRowId ?: return false

        val mimeType: String =
          method.mimeType ?: return false

        val rowUri: Uri =
          ContentUris.withAppendedId (ContactsContract.Data.CONTENT_URI, rowId)

        val open =
          Intent (Intent.ACTION_VIEW).apply {
              setDataAndType (rowUri, mimeType)
              // Only the contact's own app is tried first; with no package name this is already
              // the generic intent.
              method.packageName?.let { setPackage (it) }
          }
        if (startIntent (context, open)) return true

        // Let any app that can view the row open it.
        val generic =
          Intent (Intent.ACTION_VIEW).apply {
              setDataAndType (rowUri, mimeType)
          }
        // The last resort launches the app without the row. It is false when no package name is
        // known.
        return startIntent (context, generic) ||
          method.packageName?.let { launchPackage (context, it) } ?: false
    }

    /** Show a long notice toast. */

    @JvmStatic
    fun showToast (context: Context) {
        Toast.makeText (context, R.string.app_unavailable_toast, Toast.LENGTH_LONG).show()
    }

    /**
     * Start an Intent. Returns false if something went wrong: no app to handle it,
     * no permission to start, etc.
     */

    @JvmStatic
    fun startIntent (context: Context, intent: Intent): Boolean =
        try {
            // This adds the flag to the caller's own Intent object. It is needed when context is
            // not an Activity.
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity (intent)
            true
        }
        catch (e: ActivityNotFoundException) {
            Log.w (TAG, "Nothing can handle $intent", e)
            false
        }
        catch (e: SecurityException) {
            Log.w (TAG, "Not allowed to start $intent", e)
            false
        }
        catch (e: Exception) {
            // Any other failure is also turned into false rather than thrown, so callers can chain
            // fallbacks with ||.
            Log.w (TAG, "Could not start $intent", e)
            false
        }

    /**
     * Start texting a number. Uses the texting app.
     * May be called in a non-activity context.
     */

    @JvmStatic
    fun sendSms (context: Context, number: String?, message: String?): Boolean {
        // Null, empty and whitespace-only numbers return false without starting anything.
        if (number.isNullOrBlank()) return false
        // Encode the number into the URI and pass the message as an extra.
        val smsUri: Uri =
          Uri.parse ("smsto:" + Uri.encode (number))
        // The number is percent-encoded into the smsto: URI, e.g. "+39 06" becomes "%2B39%2006".
        val sendText =
          Intent (Intent.ACTION_SENDTO, smsUri)
        // With a null or empty message no extra is added, so the text app opens with an empty
        // body.
        if (!message.isNullOrEmpty())
            sendText.putExtra ("sms_body", message)
        return startIntent (context, sendText)
    }

}
