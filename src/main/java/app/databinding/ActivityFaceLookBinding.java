/*
 * Holds the face-look screen's views in final fields that are set once and never change; unlike
 * the other bindings here it has no inflate or bind, so the caller must supply every view.
 */
package app.databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentaza.chiami.view.CircleFaceView;

/** The views of R.layout.activity_face_look, looked up by FaceLookActivity itself. */
public final class ActivityFaceLookBinding {
    public final LinearLayout root;
    public final ImageButton backButton;
    public final Button enlargeButton;
    public final Button deleteButton;
    public final Button shrinkButton;
    public final LinearLayout topBar;
    public final CircleFaceView faceView;
    public final ScrollView scroll;
    public final LinearLayout sections;
    public final LinearLayout controls;
    public final TextView title;

    /**
     * Arguments are positional and follow the field order; enlargeButton, deleteButton and
     * shrinkButton are all Buttons, so passing two of them swapped still compiles and wires the
     * wrong button.
     */
    public ActivityFaceLookBinding(LinearLayout root, ImageButton backButton, Button enlargeButton,
                                   Button deleteButton, Button shrinkButton, LinearLayout topBar,
                                   CircleFaceView faceView, ScrollView scroll, LinearLayout sections,
                                   LinearLayout controls, TextView title) {
        this.root = root;
        this.backButton = backButton;
        this.enlargeButton = enlargeButton;
        this.deleteButton = deleteButton;
        this.shrinkButton = shrinkButton;
        this.topBar = topBar;
        this.faceView = faceView;
        this.scroll = scroll;
        this.sections = sections;
        this.controls = controls;
        this.title = title;
    }
}
