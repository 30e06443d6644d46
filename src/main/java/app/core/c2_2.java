package app.core;

import android.view.View;

/** Finds a view of a binding by its id (the role of androidx ViewBindings.findChildViewById). */
public final class c2_2 {
    public static View a(View root, int id) {
        return root.findViewById(id);
    }
}
