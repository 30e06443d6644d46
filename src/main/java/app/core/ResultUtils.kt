/*
 * Suppressing visibility checks reaches kotlin.Result's internal Failure class, so the exception
 * in a boxed failed result can be rethrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.Result.Failure

internal fun Any?.throwIfFailure() {if (this is Failure) throw exception}
internal fun failure(exception: Throwable): Failure = Failure(exception)

/** [throwIfFailure] for the Java coroutine bodies. */
object ResultUtils {
    @JvmStatic fun throwOnFailure(result: Any?) = result.throwIfFailure()
}
