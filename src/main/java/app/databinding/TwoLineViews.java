package app.databinding;

import android.widget.TextView;

public final class TwoLineViews {
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Both arguments are TextView, so primary must come first or the labels swap.
     */
    public TwoLineViews(TextView primaryText, TextView secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
