/*
 * Binds a list item's icon and label under an existing root, and fails with the resource name of
 * the missing child.
 */
package app.databinding;

import com.fentaza.chiami.R;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListItemViews {
    public final ImageView icon;
    public final TextView label;
    public final LinearLayout root;

    public ListItemViews(LinearLayout root, ImageView icon, TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    public static ListItemViews bind(View view) {
        // The cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before the missing-view check is reached.
        LinearLayout root = (LinearLayout) view;
        // ID of the first required child that could not be found
        int missingId = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(view, R.id.icon);
        if (icon != null) {
            missingId = R.id.label;
            TextView label = ViewBindings.findChildViewById(view, R.id.label);
            if (label != null) {
                return new ListItemViews(root, icon, label);
            }
        }
        // Example: if the icon is found but the label is absent, missingId stays at R.id.label.
        // The exception then names the label's resource, not the icon's.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }
}
