/*
 * Keeps a form's label and two text inputs as public final fields. The constructor takes the label
 * first, then firstInput, then secondInput.
 */
package app.databinding;

import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public final class InputFormViews {
    public final EditText firstInput;
    public final TextView label;
    public final EditText secondInput;

    public InputFormViews(ScrollView root, TextView label, EditText firstInput, EditText secondInput) {
        this.label = label;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }
}
