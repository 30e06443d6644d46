package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.view.CircleFaceView;

public final class FaceDetailViews {
    public final CircleFaceView faceView;
    public final LinearLayout root;
    public final TextView nameText;
    public final LinearLayout detailsRow;

    /**
     * Root and detailsRow are both LinearLayout. Passing them swapped compiles but binds the wrong
     * container to each field.
     */
    public FaceDetailViews(LinearLayout root, LinearLayout detailsRow, TextView nameText,
                           CircleFaceView faceView) {
        this.root = root;
        this.faceView = faceView;
        this.nameText = nameText;
        this.detailsRow = detailsRow;
    }
}
