package app.callback;

import app.function.Callback;

/**
 * Marker subtype of Callback; it declares no methods of its own.
 */
public interface ResultCallback extends Callback {
}
