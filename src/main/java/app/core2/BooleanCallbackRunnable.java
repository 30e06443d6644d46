/*
 * Defers a one-argument callback: run boxes the stored boolean, passes it to the callback, and
 * discards the callback's return value.
 */
package app.core2;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackRunnable implements Runnable {
    public final Function1 callback;
    public final boolean value;

    public BooleanCallbackRunnable(Function1 callback, boolean value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        Function1 fn = this.callback;
        boolean rawValue = this.value;
        // Autoboxed because Function1.invoke takes an Object.
        Boolean newBoolean = rawValue;
        fn.invoke(newBoolean);
    }
}
