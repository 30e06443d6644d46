/*
 * Groups a row's root layout, action button, title and subtitle so callers reach them without
 * repeated lookups. The constructor only stores the references it is given.
 */
package app.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ActionRowViews {
    public final ImageButton actionButton;
    public final TextView subtitleText;
    public final TextView titleText;
    public final LinearLayout root;

    public ActionRowViews(LinearLayout root, ImageButton actionButton, TextView titleText,
                          TextView subtitleText) {
        this.root = root;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
