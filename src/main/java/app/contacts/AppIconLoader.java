package app.contacts;

import app.core.D2_2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Loads the icon for one LaunchableApp. The result is either a Drawable or null, and an exception
 * never escapes.
 */
public final class AppIconLoader extends h3.j_2 implements o3.p_2 {
    public final Context context;
    public final LaunchableApp app;

    public AppIconLoader(Context context, LaunchableApp app, f3.d_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.app = app;
    }

    @Override
    public final f3.d_2 create(Object obj, f3.d_2 continuation) {
        return new AppIconLoader(this.context, this.app, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AppIconLoader) create((w3.u_2) obj, (f3.d_2) obj2)).invokeSuspend(b3.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        g3.a_2 coroutineSingletons = g3.a_2.COROUTINE_SUSPENDED;
        D2_2.b(obj);
        try {
            try {
                // Only a NameNotFoundException from the activity lookup reaches the
                // application-icon fallback. Any other failure, including one from the fallback,
                // returns null.
                PackageManager packageManager = this.context.getPackageManager();
                LaunchableApp launchableApp = this.app;
                launchableApp.getClass();
                return packageManager.getActivityIcon(new ComponentName(launchableApp.packageName, launchableApp.className));
            } catch (PackageManager.NameNotFoundException unused) {
                // Fall back to the application icon when the activity is unknown.
                PackageManager packageManager2 = this.context.getPackageManager();
                LaunchableApp launchableApp2 = this.app;
                return packageManager2.getApplicationIcon(launchableApp2.packageName);
            }
        } catch (Exception unused2) {
            return null;
        }
    }
}
