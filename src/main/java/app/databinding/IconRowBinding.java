/*
 * Inflates an icon row that must contain a leading icon, a label and a trailing icon. If any is
 * missing, it throws with the first missing child's resource name instead of returning a partly
 * bound row.
 */
package app.databinding;

import com.fentaza.chiami.R;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconRowBinding {
    public final ImageView leadingIcon;
    public final TextView label;
    public final LinearLayout root;
    public final ImageView trailingIcon;

    public IconRowBinding(LinearLayout root, ImageView leadingIcon, TextView label,
                          ImageView trailingIcon) {
        this.root = root;
        this.leadingIcon = leadingIcon;
        this.label = label;
        this.trailingIcon = trailingIcon;
    }

    /**
     * Parent only supplies layout params: the row is inflated with attachToRoot false, and this
     * method never adds it to parent.
     */
    public static IconRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.icon_row, parent, false);
        // ID of the first required child that could not be found
        int missingId = R.id.leadingIcon;
        ImageView leadingIcon = ViewBindings.findChildViewById(root, R.id.leadingIcon);
        if (leadingIcon != null) {
            // The label field is found through R.id.rowLabel, so renaming the field does not
            // change which view is looked up.
            missingId = R.id.rowLabel;
            TextView label = ViewBindings.findChildViewById(root, R.id.rowLabel);
            if (label != null) {
                LinearLayout layout = (LinearLayout) root;
                ImageView trailingIcon = ViewBindings.findChildViewById(root, R.id.trailingIcon);
                if (trailingIcon != null) {
                    return new IconRowBinding(layout, leadingIcon, label, trailingIcon);
                }
                // Reached only when the trailing icon is absent. Unlike the earlier steps,
                // missingId is set after the failed lookup rather than before it, with the same
                // effect on the message.
                missingId = R.id.trailingIcon;
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }
}
