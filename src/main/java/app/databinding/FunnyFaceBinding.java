/*
 * Holds the funny-face studio's views in final fields. inflate builds R.layout.funny_face, bind
 * finds each view by id from the inflated root, and the constructor stores them. The canvas, the
 * top bar's buttons, the hint, the progress bar and the two rows are then reached through this
 * object instead of repeated lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentaza.chiami.R;
import com.fentaza.chiami.view.FunnyFaceCanvas;

/** The kids funny-face studio: canvas, top buttons, hint, options strip and tools row. */
public final class FunnyFaceBinding {
    public final FrameLayout root;
    public final FunnyFaceCanvas ffCanvas;
    public final LinearLayout topBar;
    public final TextView backButton;
    public final TextView undoButton;
    /**
     * compactHint is declared as a plain View, so the layout may use any view type for it.
     */
    public final View compactHint;
    public final TextView photoButton;
    public final TextView saveButton;
    public final TextView hintText;
    public final ProgressBar progressBar;
    public final HorizontalScrollView optionsScroll;
    public final LinearLayout optionsRow;
    public final LinearLayout toolsRow;

    public FunnyFaceBinding(FrameLayout root, FunnyFaceCanvas ffCanvas, LinearLayout topBar,
                            TextView backButton, TextView undoButton, View compactHint,
                            TextView photoButton, TextView saveButton, TextView hintText,
                            ProgressBar progressBar, HorizontalScrollView optionsScroll,
                            LinearLayout optionsRow, LinearLayout toolsRow) {
        this.root = root;
        this.ffCanvas = ffCanvas;
        this.topBar = topBar;
        this.backButton = backButton;
        this.undoButton = undoButton;
        this.compactHint = compactHint;
        this.photoButton = photoButton;
        this.saveButton = saveButton;
        this.hintText = hintText;
        this.progressBar = progressBar;
        this.optionsScroll = optionsScroll;
        this.optionsRow = optionsRow;
        this.toolsRow = toolsRow;
    }

    public static FunnyFaceBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the root's layout_ attributes wait until
        // the caller puts root in a parent.
        return bind(inflater.inflate(R.layout.funny_face, null, false));
    }

    public static FunnyFaceBinding bind(View view) {
        // The constructor's arguments are positional. backButton, undoButton, photoButton,
        // saveButton and hintText are all TextViews, so two swapped lookups here still compile and
        // bind the wrong views. The root is cast to FrameLayout.
        return new FunnyFaceBinding((FrameLayout) view, RequiredViews.find(view, R.id.ffCanvas),
                RequiredViews.find(view, R.id.topBar), RequiredViews.find(view, R.id.backButton),
                RequiredViews.find(view, R.id.undoButton), RequiredViews.find(view, R.id.compactHint),
                RequiredViews.find(view, R.id.photoButton), RequiredViews.find(view, R.id.saveButton),
                RequiredViews.find(view, R.id.hintText), RequiredViews.find(view, R.id.progressBar),
                RequiredViews.find(view, R.id.optionsScroll), RequiredViews.find(view, R.id.optionsRow),
                RequiredViews.find(view, R.id.toolsRow));
    }
}
