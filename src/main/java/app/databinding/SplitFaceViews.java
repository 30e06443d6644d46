/*
 * Holds a split layout's left and right FrameLayout panels, its CircleFaceView and its name text.
 * The constructor takes both panels first, left before right, and swapping them would still
 * compile.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentaza.chiami.view.CircleFaceView;

public final class SplitFaceViews {
    public final CircleFaceView faceView;
    public final FrameLayout leftPanel;
    public final TextView nameText;
    public final FrameLayout rightPanel;

    public SplitFaceViews(FrameLayout leftPanel, FrameLayout rightPanel,
                          CircleFaceView faceView, TextView nameText) {
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.faceView = faceView;
        this.nameText = nameText;
    }
}
