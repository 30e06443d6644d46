/*
 * Holds an item row's root and header layouts, its icon and its caption as public final fields,
 * each assigned once in the constructor.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemRowViews {
    public final TextView caption;
    public final LinearLayout header;
    public final LinearLayout root;
    public final ImageView icon;

    public ItemRowViews(LinearLayout root, LinearLayout header, ImageView icon, TextView caption) {
        this.root = root;
        this.header = header;
        this.icon = icon;
        this.caption = caption;
    }
}
