/*
 * Wraps RoleManager calls for the home-screen role: whether the device offers it, whether this app
 * holds it, and an intent asking the user to grant it.
 */
package app.core2;

import android.app.role.RoleManager;
import android.content.Intent;

public abstract class RoleHelper {
    public static Intent createHomeRoleIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent("android.app.role.HOME");
    }
    public static boolean isHomeRoleAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable("android.app.role.HOME");
    }

    public static boolean isHomeRoleHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld("android.app.role.HOME");
    }
}
