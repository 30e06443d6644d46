package app.callback;

import app.function.Callback;

public interface BinaryCallback extends Callback {
    /**
     * Takes two untyped arguments and returns an untyped result, so callers must cast.
     */
    Object invoke(Object p1, Object p2);
}
