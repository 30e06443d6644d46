/*
 * Bridges a location callback to a coroutine that is waiting for it: accept hands the delivered
 * Location to the stored cancellable continuation.
 */
package app.contacts;

import android.location.Location;

import java.util.function.Consumer;

import kotlinx.coroutines.CancellableContinuation;

public final class LocationConsumer implements Consumer {
    public final CancellableContinuation continuation;

    public LocationConsumer(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void accept(Object obj) {
        Location location = (Location) obj;
        CancellableContinuation cancellableContinuation = this.continuation;
        // Resume only while the continuation is still active.
        if (cancellableContinuation.isActive()) {
            // The Location is passed as a successful result. Skipping the call once the
            // continuation has been cancelled or completed avoids a second resume.
            cancellableContinuation.resumeWith(location);
        }
    }
}
