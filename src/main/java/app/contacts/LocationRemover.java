/*
 * Unregisters a OneShotLocationListener from its LocationManager when invoked. It takes a
 * Throwable cause in the shape of a completion handler.
 */
package app.contacts;

import android.location.LocationManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationRemover implements Function1 {
    public final LocationManager locationManager;
    public final OneShotLocationListener listener;

    public LocationRemover(LocationManager locationManager, OneShotLocationListener oneShotLocationListener) {
        this.locationManager = locationManager;
        this.listener = oneShotLocationListener;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cause is never read, so removal happens the same way whether or not there was a
        // failure.
        Throwable th = (Throwable) obj;
        try {
            this.locationManager.removeUpdates(this.listener);
            return Unit.INSTANCE;
        } catch (Exception unused) {
            return Unit.INSTANCE;
        }
    }
}
