package app.lock

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import app.core2.RoleHelper
import com.fentaza.chiami.ui.BaseActivity

/**
 * Utility for Home Role and Default Home App checks
 */
object HomeAppUtils {
    /**
     * Checks if this app is the default home app
     */
    fun isDefaultHomeApp(context: BaseActivity): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        return try {
            // Asks which home activity the system would launch; a null result or any lookup
            // failure reads as not default.
            val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            resolveInfo?.activityInfo?.packageName?.equals(context.packageName) ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Opens home settings, falling back to general settings
     */
    fun openDefaultAppsSettings(activity: BaseActivity): Boolean {
        // Where the home settings screen cannot start, general settings open instead; false only
        // if neither starts.
        return try {
            activity.startActivity(Intent(Settings.ACTION_HOME_SETTINGS))
            true
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Requests Home role using RoleHelper, falling back to home settings
     */
    fun requestHomeRole(activity: BaseActivity) {
        // RoleManager exists only from Android Q; older versions go straight to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val roleManager = activity.getSystemService(Context.ROLE_SERVICE) as? RoleManager
                // Returns only after launching the role request; an unavailable or already held
                // role, or any failure, opens settings.
                if (roleManager != null && RoleHelper.isHomeRoleAvailable(roleManager) && !RoleHelper.isHomeRoleHeld(roleManager)) {
                    val intent = RoleHelper.createHomeRoleIntent(roleManager)
                    activity.startActivity(intent)
                    return
                }
            } catch (_: Exception) {
                // Fall through to settings
            }
        }
        openDefaultAppsSettings(activity)
    }
}
