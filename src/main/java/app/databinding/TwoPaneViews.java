/*
 * Holds a top and a bottom LinearLayout pane, and the constructor takes top first.
 */
package app.databinding;

import android.widget.LinearLayout;

public final class TwoPaneViews {
    public final LinearLayout bottom;
    public final LinearLayout top;

    public TwoPaneViews(LinearLayout top, LinearLayout bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
