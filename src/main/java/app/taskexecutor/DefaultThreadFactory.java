/*
 * Numbers each new thread from an atomic counter, so threads created at the same time still get
 * different suffixes, starting at 0.
 */
package app.taskexecutor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the disk-IO pool's threads arch_disk_io_0, arch_disk_io_1, ... */
final class DefaultThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // getAndIncrement returns the value before adding, so the first thread is arch_disk_io_0.
        thread.setName("arch_disk_io_" + count.getAndIncrement());
        return thread;
    }
}
