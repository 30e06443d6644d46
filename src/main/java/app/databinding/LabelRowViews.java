/*
 * Pairs a row's root layout with its single label, both stored once by the constructor.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class LabelRowViews {
    public final TextView label;
    public final LinearLayout root;

    public LabelRowViews(LinearLayout root, TextView label) {
        this.root = root;
        this.label = label;
    }
}
