package app.core

internal fun Throwable.addSuppressedSafe(exception: Throwable) {
    // Below API 19, the call goes through reflection, and nothing happens when that is
    // unavailable.
    if (this === exception) return; val apiLevelValue = SdkVersion.apiLevel; if (apiLevelValue != null && apiLevelValue < 19) { SuppressedReflection.addSuppressed?.invoke(this, exception); return }; addSuppressed(exception)
}
