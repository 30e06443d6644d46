package app.executors;

import app.taskexecutor.ArchTaskExecutor;

import java.util.concurrent.Executor;

/** Runs commands through ArchTaskExecutor: kind 0 on the main thread, any other kind on the disk-IO pool. */
public final class PoolExecutor implements Executor {
    public final int kind;

    public PoolExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (kind == 0) {
            ArchTaskExecutor.getInstance().postToMainThread(command);
        } else {
            ArchTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    }
}
