package app.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonRowViews {
    public final Button actionButton;
    public final TextView firstText;
    public final LinearLayout root;
    public final TextView secondText;

    /**
     * firstText and secondText are both TextView. Their argument order decides which field each
     * one lands in.
     */
    public ButtonRowViews(LinearLayout root, Button actionButton, TextView firstText, TextView secondText) {
        this.root = root;
        this.actionButton = actionButton;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
