/*
 * Exposes a single title TextView, set once by the constructor.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class TitleOnlyViews {
    public final TextView titleText;

    public TitleOnlyViews(TextView root, LinearLayout container, TextView titleText, TextView textView) {
        this.titleText = titleText;
    }
}
