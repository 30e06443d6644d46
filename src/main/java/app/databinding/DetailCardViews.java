package app.databinding;

import app.core.c2_2;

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
     * Checks six children in a fixed order and throws naming the first one that came back null.
     */
    public static DetailCardViews bind(View view) {
        // ID of the first required child that could not be found
        int missingId = 2131296957;
        TextView titleText = (TextView) c2_2.a(view, 2131296957);
        if (titleText != null) {
            missingId = 2131296958;
            // This child must exist but is only tested for presence; no field keeps it.
            if ((ImageView) c2_2.a(view, 2131296958) != null) {
                missingId = 2131296959;
                ImageView icon = (ImageView) c2_2.a(view, 2131296959);
                if (icon != null) {
                    missingId = 2131296960;
                    TextView firstDetail = (TextView) c2_2.a(view, 2131296960);
                    if (firstDetail != null) {
                        missingId = 2131296961;
                        // This child is also required for binding to succeed, yet it is not
                        // stored.
                        if ((LinearLayout) c2_2.a(view, 2131296961) != null) {
                            missingId = 2131296962;
                            TextView secondDetail = (TextView) c2_2.a(view, 2131296962);
                            if (secondDetail != null) {
                                // The root cast runs only after every check passes, so a
                                // non-LinearLayout view then throws ClassCastException.
                                return new DetailCardViews((LinearLayout) view, titleText, icon,
                                        firstDetail, secondDetail);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName throws Resources.NotFoundException for an unknown id, which would
        // replace this message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }
}
