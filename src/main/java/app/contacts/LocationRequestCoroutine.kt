/*
 * Suspends until one location fix arrives or the request fails, and resumes with null when neither
 * the GPS nor the network provider is enabled. On API 30 and above it calls getCurrentLocation
 * with a cancellation signal and a main-thread executor. If that path is unavailable or throws, it
 * hands the continuation to a OneShotLocationListener registered for updates on the main looper.
 * Cancelling the coroutine cancels the signal or removes the listener, whichever path registered.
 */
package app.contacts

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executor
import kotlin.coroutines.resume

/** Requests a single fresh location from GPS or network, with a fallback to a plain listener. */
internal suspend fun requestLocation(
    context: Context,
    locationManager: LocationManager,
): Location? = suspendCancellableCoroutine { cont ->
    val provider = when {
        // GPS is preferred over network when both are enabled.
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ->
            LocationManager.NETWORK_PROVIDER
        else -> null
    }
    if (provider == null) {
        cont.resume(null)
    } else {
        // The && short-circuits below API 30, so api30Handled is false and the listener path runs
        // instead.
        val api30Handled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && try {
            val cancel = CancellationSignal()
            val executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.mainExecutor
            } else {
                val handler = Handler(context.mainLooper)
                Executor { runnable -> handler.post(runnable) }
            }
            locationManager.getCurrentLocation(provider, cancel, executor, { location ->
                cont.resume(location)
            })
            // Cancelling the coroutine cancels the pending request through the signal. Registered
            // only once the request is made, so the fallback below can register its own handler.
            cont.invokeOnCancellation { cancel.cancel() }
            true
        } catch (e: Exception) {
            Log.w("Chiami/Location", "getCurrentLocation failed, falling back", e)
            false
        }
        // Reached below API 30 or when getCurrentLocation threw.
        if (!api30Handled) {
            val listener = OneShotLocationListener(locationManager, cont)
            // Any registration failure, including a missing location permission, resumes with null
            // instead of propagating.
            try {
                locationManager.requestLocationUpdates(
                    provider, 0L, 0f, listener, Looper.getMainLooper(),
                )
                cont.invokeOnCancellation { locationManager.removeUpdates(listener) }
            } catch (e: SecurityException) {
                cont.resume(null)
            } catch (e: Exception) {
                cont.resume(null)
            }
        }
    }
}
