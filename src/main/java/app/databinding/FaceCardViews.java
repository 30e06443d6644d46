/*
 * Holds a face card's root and footer layouts, its name text and its CircleFaceView, each stored
 * once by the constructor in public final fields.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaza.chiami.view.CircleFaceView;

public final class FaceCardViews {
    public final CircleFaceView faceView;
    public final LinearLayout footer;
    public final TextView nameText;
    public final LinearLayout root;

    public FaceCardViews(LinearLayout root, LinearLayout footer, TextView nameText, CircleFaceView faceView) {
        this.root = root;
        this.footer = footer;
        this.faceView = faceView;
        this.nameText = nameText;
    }
}
