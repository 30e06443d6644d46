/*
 * Inflates the face detail layout and binds its details row, name text and CircleFaceView to
 * public final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.R;
import com.fentaza.chiami.view.CircleFaceView;

public final class FaceDetailViews {
    public final CircleFaceView faceView;
    public final LinearLayout root;
    public final TextView nameText;
    public final LinearLayout detailsRow;

    public FaceDetailViews(LinearLayout root, LinearLayout detailsRow, TextView nameText,
                           CircleFaceView faceView) {
        this.root = root;
        this.faceView = faceView;
        this.nameText = nameText;
        this.detailsRow = detailsRow;
    }

    public static FaceDetailViews inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the new root rather than parent, which the
        // LinearLayout cast below relies on. Attaching is instead done by hand with addView.
        View root = inflater.inflate(R.layout.face_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The row, text and face view are searched under the new root, so the lookups work the
        // same whether or not the root was added to parent.
        return new FaceDetailViews((LinearLayout) root, RequiredViews.find(root, R.id.detailsRow),
                RequiredViews.find(root, R.id.nameText), RequiredViews.find(root, R.id.faceView));
    }
}
