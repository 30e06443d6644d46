/*
 * Names each new pool thread by a running count and gives it the chosen daemon flag.
 */
package app.concurrent

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Numbered pool threads, daemon or not (see app.core.createExecutor). */
class PoolThreadFactory(private val daemon: Boolean) : ThreadFactory {
    private val count = AtomicInteger()

    /**
     * The first thread's name ends in -1.
     */
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "Chiami.pool-" + count.incrementAndGet()).apply { isDaemon = daemon }
}
