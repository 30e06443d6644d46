package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * An h3.a_2 lambda builds its own continuation; any other is wrapped, and the context is passed
 * only when the completion's context is non-empty.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend (R) -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> =
    if (this !is h3.a_2) {
        val context = completion.context
        if (context === EmptyCoroutineContext)
            g3.b_2(
                completion,
                receiver,
                this as (R, Continuation<T>) -> Any?
            ) as Continuation<Unit>
        else
            g3.c_2(
                completion,
                context,
                this as (R, Continuation<T>) -> Any?,
                receiver
            ) as Continuation<Unit>
    } else
        (this.create(receiver, completion) as Continuation<Unit>)


/**
 * For h3.c_2, this falls back to itself when intercepted() gives null; other continuations pass
 * through unchanged.
 */
val Continuation<*>.intercepted: Continuation<*>
    get() = when (this) {
        is h3.c_2 -> intercepted() ?: this
        else -> this
    }

/**
 * Invokes the lambda directly, with no interception step.
 */
@Suppress("UNCHECKED_CAST")
public fun <T> (suspend (w3.a_2) -> T).startCoroutineUninterceptedOrReturn(
    receiver: w3.a_2,
    completion: w3.a_2
): Any? = (this as (w3.a_2, Continuation<*>) -> Any?)(
    receiver,
    completion.wrapCompletion()
)

// Wraps the completion in a continuation bound to its context
private fun w3.a_2.wrapCompletion(): h3.a_2 {
    val context = d
    // As with creation, the context is only stored when it is non-empty.
    return if (context === EmptyCoroutineContext) {
        g3.d_2(this)
    } else {
        g3.e_2(this, context)
    }
}
