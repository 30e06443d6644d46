/*
 * Suspends a producer until its channel closes or it is cancelled, then runs cleanup.
 */
package app.lock

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until the producer channel is closed, then runs [action]
 */
suspend fun ProducerScope<*>.awaitClose2(action: () -> Unit) {
    if (kotlin.coroutines.coroutineContext[Job] !== this) throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    try {
        // invokeOnClose resumes this wait when the channel closes.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // In finally, so cleanup also runs on cancellation.
        action()
    }
}
