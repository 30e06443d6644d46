/*
 * Inflates the button row layout and keeps its root, button and two texts as public final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.R;

public final class ButtonRowViews {
    public final Button actionButton;
    public final TextView firstText;
    public final LinearLayout root;
    public final TextView secondText;

    public ButtonRowViews(LinearLayout root, Button actionButton, TextView firstText, TextView secondText) {
        this.root = root;
        this.actionButton = actionButton;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static ButtonRowViews inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the row itself, because attaching here would make
        // inflate return parent and break the LinearLayout cast. Parent still supplies the layout
        // params.
        View root = inflater.inflate(R.layout.button_row, parent, false);
        if (attachToParent) {
            // Parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return new ButtonRowViews((LinearLayout) root, RequiredViews.find(root, R.id.actionButton),
                RequiredViews.find(root, R.id.firstText), RequiredViews.find(root, R.id.secondText));
    }
}
