package app.contacts;

import android.location.LocationManager;

public final class LocationRemover implements o3.l_2 {
    public final LocationManager locationManager;
    public final OneShotLocationListener listener;

    public LocationRemover(LocationManager locationManager, OneShotLocationListener oneShotLocationListener) {
        this.locationManager = locationManager;
        this.listener = oneShotLocationListener;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        // The Throwable argument is ignored, and removeUpdates runs every time. Any exception it
        // throws is swallowed, so both paths return the same value.
        try {
            this.locationManager.removeUpdates(this.listener);
            return b3.j_2.a;
        } catch (Exception unused) {
            return b3.j_2.a;
        }
    }
}
