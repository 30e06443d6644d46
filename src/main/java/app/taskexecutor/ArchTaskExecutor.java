/*
 * Process-wide TaskExecutor whose three operations all forward to one DefaultTaskExecutor that it
 * owns.
 */
package app.taskexecutor;

import app.executors.PoolExecutor;

import androidx.arch.core.executor.TaskExecutor;

public final class ArchTaskExecutor extends TaskExecutor {
    public static volatile ArchTaskExecutor instance;
    public final DefaultTaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    public static final PoolExecutor ioExecutor = new PoolExecutor(1);

    public static ArchTaskExecutor getInstance() {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock keeps two racing threads from each creating one.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
            return instance;
        }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        defaultTaskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        defaultTaskExecutor.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return defaultTaskExecutor.isMainThread();
    }
}
