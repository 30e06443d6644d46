/*
 * Keeps a scrolling panel's close button, its header and body rows and its ScrollView as public
 * final fields. HeaderRow and bodyRow share a type, so their order in the constructor call
 * matters.
 */
package app.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollPanelViews {
    public final ImageButton closeButton;
    public final LinearLayout headerRow;
    public final LinearLayout bodyRow;
    public final ScrollView scrollView;

    public ScrollPanelViews(LinearLayout root, ImageButton closeButton, LinearLayout headerRow,
                            LinearLayout bodyRow, ScrollView scrollView) {
        this.closeButton = closeButton;
        this.headerRow = headerRow;
        this.bodyRow = bodyRow;
        this.scrollView = scrollView;
    }
}
