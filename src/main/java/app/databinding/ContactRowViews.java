/*
 * Keeps a contact row's avatar image, row layout, and primary and secondary texts as public final
 * fields set once by the constructor. The two TextView arguments must be passed primary first.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ContactRowViews {
    public final ImageView avatar;
    public final LinearLayout row;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ContactRowViews(ImageView avatar, LinearLayout row, TextView primaryText,
                           TextView secondaryText) {
        this.row = row;
        this.avatar = avatar;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
