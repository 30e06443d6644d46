/*
 * Creates a fixed thread pool whose threads come from PoolThreadFactory with the given daemon
 * flag.
 */
package app.core

import app.concurrent.PoolThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

fun createExecutor(daemon: Boolean): ExecutorService {
    val threadFactory: ThreadFactory = PoolThreadFactory(daemon)
    val availableProcessors: Int = Runtime.getRuntime().availableProcessors()
    // Cores minus one, capped at 4 and floored at 2: 8 cores gives 4, and 2 cores gives 2.
    val threads: Int = Math.min(availableProcessors - 1, 4).coerceAtLeast(2)
    return Executors.newFixedThreadPool(threads, threadFactory)
}
