/*
 * Holds a header's action button, title, subtitle and content row as public final fields. The
 * constructor fills each field once from views the caller has already found.
 */
package app.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ActionHeaderViews {
    public final ImageButton actionButton;
    public final LinearLayout contentRow;
    public final TextView subtitleText;
    public final TextView titleText;

    public ActionHeaderViews(LinearLayout root, ImageButton actionButton, TextView titleText,
                             LinearLayout contentRow, TextView subtitleText) {
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.contentRow = contentRow;
        this.subtitleText = subtitleText;
    }
}
