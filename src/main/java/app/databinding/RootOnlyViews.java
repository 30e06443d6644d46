/*
 * Wraps a single root LinearLayout that the constructor stores once.
 */
package app.databinding;

import android.widget.LinearLayout;

public final class RootOnlyViews {
    public final LinearLayout root;

    public RootOnlyViews(LinearLayout root) {
        this.root = root;
    }
}
