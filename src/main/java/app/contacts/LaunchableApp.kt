package app.contacts

/**
 * A launchable app that can be displayed.
 *
 * @property packageName The app's package name.
 * @property activityName The name of the main activity to launch.
 * @property label The app's display name.
 */
data class LaunchableApp(
    val packageName: String,
    val activityName: String,
    val label: String,
)
