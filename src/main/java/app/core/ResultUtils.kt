package app.core

/**
 * Throws only for a Failure. Any other value, null included, passes.
 */
internal fun Any?.throwIfFailure() {if (this is Failure) throw exception}
internal fun failure(exception: Throwable): Failure = Failure(exception)
