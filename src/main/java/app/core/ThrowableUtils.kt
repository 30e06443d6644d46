package app.core

internal fun Throwable.addSuppressedSafe(exception: Throwable) {
    // Below API 19, the call goes through reflection, and nothing happens when that is
    // unavailable.
    if (this === exception) return; val apiLevelValue = SdkVersion.apiLevel; if (apiLevelValue != null && apiLevelValue < 19) { SuppressedReflection.addSuppressed?.invoke(this, exception); return }; addSuppressed(exception)
}

/** The device's API level. */
internal object SdkVersion {
    val apiLevel: Int? = android.os.Build.VERSION.SDK_INT
}

/** Throwable.addSuppressed looked up by reflection; null where the runtime lacks it. */
internal object SuppressedReflection {
    val addSuppressed: java.lang.reflect.Method? = Throwable::class.java.methods.find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
}
