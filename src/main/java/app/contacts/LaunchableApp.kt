package app.contacts

/**
 * A launchable app that can be displayed.
 *
 * @property packageName The app's package name.
 * @property activityName The name of the main activity to launch.
 * @property label The app's display name.
 */
data class LaunchableApp(
    @JvmField val packageName: String,
    @JvmField val activityName: String,
    @JvmField val label: String,
)
