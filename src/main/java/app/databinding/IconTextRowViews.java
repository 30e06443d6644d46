/*
 * Keeps an icon, its row layout and two texts. The constructor takes the icon before the root
 * layout, so positional arguments must follow that order, not the field order.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextRowViews {
    public final TextView secondaryText;
    public final TextView primaryText;
    public final ImageView icon;
    public final LinearLayout root;

    public IconTextRowViews(ImageView icon, LinearLayout root, TextView primaryText,
                            TextView secondaryText) {
        this.icon = icon;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.root = root;
    }
}
