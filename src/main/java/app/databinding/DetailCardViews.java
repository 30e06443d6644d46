/*
 * Binds a detail card from an already inflated root by looking up each required child in a fixed
 * order. It fails with the resource name of the first child it cannot find, and it builds the
 * holder only after every lookup has succeeded.
 */
package app.databinding;

import com.fentaza.chiami.R;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DetailCardViews {
    public final ImageView icon;
    public final TextView firstDetail;
    public final LinearLayout root;
    public final TextView secondDetail;
    public final TextView titleText;

    public DetailCardViews(LinearLayout root, TextView titleText, ImageView icon,
                           TextView firstDetail, TextView secondDetail) {
        this.root = root;
        this.titleText = titleText;
        this.icon = icon;
        this.firstDetail = firstDetail;
        this.secondDetail = secondDetail;
    }

    /**
     * View must be the card's LinearLayout root. The cast happens only after every child is found,
     * so a root of the wrong type fails with ClassCastException rather than with the missing-view
     * message.
     */
    public static DetailCardViews bind(View view) {
        // ID of the first required child that could not be found
        int missingId = R.id.titleText;
        // Each successful lookup moves missingId to the next ID before that ID is checked, so on
        // failure missingId names exactly the first absent child.
        TextView titleText = ViewBindings.findChildViewById(view, R.id.titleText);
        if (titleText != null) {
            missingId = R.id.cardImage;
            // Binding needs cardImage and detailRow to exist, but only their presence is checked;
            // neither is kept in a field.
            if (ViewBindings.findChildViewById(view, R.id.cardImage) != null) {
                missingId = R.id.cardIcon;
                ImageView icon = ViewBindings.findChildViewById(view, R.id.cardIcon);
                if (icon != null) {
                    missingId = R.id.firstDetail;
                    TextView firstDetail = ViewBindings.findChildViewById(view, R.id.firstDetail);
                    if (firstDetail != null) {
                        missingId = R.id.detailRow;
                        if (ViewBindings.findChildViewById(view, R.id.detailRow) != null) {
                            missingId = R.id.secondDetail;
                            TextView secondDetail = ViewBindings.findChildViewById(view, R.id.secondDetail);
                            if (secondDetail != null) {
                                return new DetailCardViews((LinearLayout) view, titleText, icon,
                                        firstDetail, secondDetail);
                            }
                        }
                    }
                }
            }
        }
        // Example: titleText and cardImage are found but cardIcon is absent, which leaves
        // missingId at cardIcon. The message then ends with that ID's full name from
        // getResourceName.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }
}
