package app.contacts

import android.content.Context
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the device location on the main dispatcher; the result may be null.
 */
class NearbyLocationLoader(
    private val context: Context,
    private val locationManager: LocationManager,
) {

    /**
     * Whatever dispatcher the caller is on, requestLocation always runs on the main
     * dispatcher.
     */
    suspend fun load(): Location? = withContext(Dispatchers.Main) {
        requestLocation(context, locationManager)
    }
}
