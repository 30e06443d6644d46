package app.contacts;

import android.location.Location;

import java.util.function.Consumer;

/**
 * Passes each delivered Location straight into the held continuation, null included. Nothing is
 * kept if the check below fails.
 */
public final class LocationConsumer implements Consumer {
    public final w3.g_2 continuation;

    public LocationConsumer(w3.g_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void accept(Object obj) {
        Location location = (Location) obj;
        w3.g_2 cancellableContinuation = this.continuation;
        // Resume only while the continuation is still active.
        if (w3.g_2.h.get(cancellableContinuation) instanceof w3.k0_2) {
            cancellableContinuation.resumeWith(location);
        }
    }
}
