package app.databinding;

import android.view.View;
import android.widget.TextView;

/** The owner banner of the face wall's bottom bar; the whole banner is the tap target. */
public final class FragmentBannerOwnerBinding {
    public final TextView root;

    public FragmentBannerOwnerBinding(TextView root) {
        this.root = root;
    }

    public static FragmentBannerOwnerBinding bind(View view) {
        return new FragmentBannerOwnerBinding((TextView) view);
    }
}
