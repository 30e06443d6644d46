/*
 * Inflates the grid tile layout and binds its root frame and four required children into final
 * fields. inflate always inflates detached and then adds the root to parent itself when asked, so
 * bind sees the same view either way; parent must then be non-null. bind casts the root to
 * FrameLayout, and RequiredViews.find throws a NullPointerException naming the id of any missing
 * child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.R;

/** One favourites grid tile: icon, label and a badge that the layout labels. */
public final class TileBinding {
    public final FrameLayout root;
    public final LinearLayout tileView;
    public final ImageView icon;
    public final TextView label;
    public final TextView badge;

    public TileBinding(FrameLayout root, LinearLayout tileView, ImageView icon, TextView label, TextView badge) {
        this.root = root;
        this.tileView = tileView;
        this.icon = icon;
        this.label = label;
        this.badge = badge;
    }

    public static TileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TileBinding bind(View view) {
        return new TileBinding((FrameLayout) view, RequiredViews.find(view, R.id.tileView),
                RequiredViews.find(view, R.id.icon), RequiredViews.find(view, R.id.label),
                RequiredViews.find(view, R.id.badge));
    }
}
