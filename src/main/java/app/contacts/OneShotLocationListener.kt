/*
 * Ends a suspended location request: on the first fix or on provider disable, the listener
 * unregisters itself and resumes the continuation with the location or null.
 */
package app.contacts

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes once — with the first fix, or null if the provider is disabled. */
class OneShotLocationListener(
    private val locationManager: LocationManager,
    private val continuation: CancellableContinuation<Location?>,
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // A failure to unregister is ignored, so the waiting caller is still resumed.
        try {
            locationManager.removeUpdates(this)
        } catch (e: Exception) {
        }
        // The isActive check skips a continuation that was already cancelled or resumed.
        if (continuation.isActive) continuation.resume(location)
    }

    override fun onProviderDisabled(provider: String) {
        try {
            locationManager.removeUpdates(this)
        } catch (e: Exception) {
        }
        if (continuation.isActive) continuation.resume(null)
    }

    /**
     * Enabling a provider leaves the request waiting.
     */
    override fun onProviderEnabled(provider: String) = Unit

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
}
