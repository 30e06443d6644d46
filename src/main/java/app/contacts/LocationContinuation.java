/*
 * Keeps the suspended state of AppHelpers.findBestLocation between resumptions: the helpers
 * instance and a Location saved across a suspension point, the resumed result, and the step label.
 */
package app.contacts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.location.Location;

// Continuation state for AppHelpers.findBestLocation.
public final class LocationContinuation extends ContinuationImpl {
    public AppHelpers savedHelpers;
    public Location location;
    public Object result;
    public int label;
    public final AppHelpers helpers;

    public LocationContinuation(AppHelpers appHelpers, ContinuationImpl continuation) {
        super(continuation);
        this.helpers = appHelpers;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, so findBestLocation works from the fields saved here
        // rather than its null and 0L arguments.
        this.label |= Integer.MIN_VALUE;
        return this.helpers.findBestLocation(null, 0L, this);
    }
}
