package app.layout;

import android.view.View;

/** The binding of a layout included in the main screen (MainScreenViews.statusView). */
public final class IncludedViews {
    public final View root;

    public IncludedViews(View root) {
        this.root = root;
    }
}
