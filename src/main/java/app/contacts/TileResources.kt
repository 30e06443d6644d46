package app.contacts

import androidx.annotation.StringRes

/** The five texts of a settings tile's guide and its extra action, or null when it has none. */
class TileResources(
    @StringRes val titleRes: Int,
    @StringRes val textRes: Int,
    @StringRes val buttonRes: Int,
    @StringRes val stepsRes: Int,
    @StringRes val noteRes: Int,
    val extraAction: Any?,
)
