/*
 * Inflates the two-line layout and binds its root plus its primary and secondary texts.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.R;

public final class TwoLineViews {
    public final LinearLayout root;
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Both text arguments are TextView, so primary must come first or the labels swap.
     */
    public TwoLineViews(LinearLayout root, TextView primaryText, TextView secondaryText) {
        this.root = root;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public static TwoLineViews inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // AttachToRoot stays false so that inflate returns the new row rather than parent. When
        // attachToParent is true, parent must be non-null for the addView call below.
        View root = inflater.inflate(R.layout.two_line, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Both texts are searched under the new root, so the primaryText and secondaryText IDs
        // resolve the same whether or not the row was attached.
        return new TwoLineViews((LinearLayout) root, RequiredViews.find(root, R.id.primaryText),
                RequiredViews.find(root, R.id.secondaryText));
    }
}
