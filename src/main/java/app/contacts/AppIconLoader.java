/*
 * Loads the launcher icon for a LaunchableApp. The static load call runs the coroutine body
 * directly on the caller's thread, with no dispatcher. The body asks the PackageManager for the
 * icon of the activity named by the app's packageName and activityName. If that activity is
 * unknown, it uses the application icon instead. Any other failure gives null. create and invoke
 * copy context and app into a fresh instance so the same body can also run inside a coroutine
 * scope.
 */
package app.contacts;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class AppIconLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final LaunchableApp app;

    public AppIconLoader(Context context, LaunchableApp app, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.app = app;
    }

    /** The app's icon, read on the calling thread, which must not be the main one; or null. */
    public static Drawable load(Context context, LaunchableApp app) {
        // A null continuation and Unit are enough here because the body never suspends and only
        // checks its argument for a failure, so the return value is the Drawable itself.
        return (Drawable) new AppIconLoader(context, app, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AppIconLoader(this.context, this.app, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AppIconLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            try {
                PackageManager packageManager = this.context.getPackageManager();
                LaunchableApp launchableApp = this.app;
                // A null app throws here, and the outer catch turns that into a null result.
                launchableApp.getClass();
                return packageManager.getActivityIcon(new ComponentName(launchableApp.packageName, launchableApp.activityName));
            } catch (PackageManager.NameNotFoundException unused) {
                // Fall back to the application icon when the activity is unknown.
                return this.context.getPackageManager().getApplicationIcon(this.app.packageName);
            }
        } catch (Exception unused2) {
            // This also covers the fallback lookup failing, for example when the whole package is
            // gone, so callers must handle a null icon.
            return null;
        }
    }
}
