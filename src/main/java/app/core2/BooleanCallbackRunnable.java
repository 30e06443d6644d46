package app.core2;

import com.fentaza.chiami.ui.ResultDispatcher;

/**
 * Boxes the stored flag and hands it to the callback every time it runs.
 */
public final class BooleanCallbackRunnable implements Runnable {
    public final ResultDispatcher callback;
    public final boolean value;

    public BooleanCallbackRunnable(ResultDispatcher callback, boolean value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        ResultDispatcher fn = this.callback;
        boolean rawValue = this.value;
        Boolean newBoolean = rawValue;
        fn.invoke(newBoolean);
    }
}
