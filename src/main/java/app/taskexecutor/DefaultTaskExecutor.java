/*
 * TaskExecutor that runs disk work on a fixed pool of four threads from DefaultThreadFactory. It
 * posts main-thread work through a Handler on the main Looper, created on first use, and
 * recognizes the main thread by comparing thread objects.
 */
package app.taskexecutor;

import androidx.arch.core.executor.TaskExecutor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DefaultTaskExecutor extends TaskExecutor {
    public final Object lock = new Object();
    public final ExecutorService threadPool = Executors.newFixedThreadPool(4,
            new DefaultThreadFactory());

    public volatile Handler mainHandler;

    public static Handler createHandler(Looper looper) {
        // Handler.createAsync exists from API 28 on; earlier releases reach the hidden (Looper,
        // Callback, boolean) constructor by reflection with async set to true, and any reflection
        // failure falls back to an ordinary Handler.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        try {
            return Handler.class
                    .getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE)
                    .newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        threadPool.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // The main-thread handler is made on first use.
        if (mainHandler == null) {
            // The volatile field and the second check inside the lock keep racing threads from
            // building two handlers.
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
