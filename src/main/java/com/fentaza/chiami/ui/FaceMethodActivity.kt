/*
 * Shows the ways to reach one stored person in call, message or video mode as radio buttons, and
 * saves a tapped one as that mode's method. onCreate finds the face by the contact id extra,
 * finishing at once when no stored face matches, then loads the methods in the lifecycle scope.
 * The mode buttons call show, which rebuilds the list for that mode. A tapped row calls remember,
 * which saves the choice and rebuilds the list so the check moves. With no methods at all, a
 * dialog that cannot be cancelled explains this and closes the screen.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.contacts.ContactMethods
import app.contacts.Face
import app.contacts.Mode
import app.contacts.ReachMethod
import app.contacts.setFaceMethod
import app.core.FaceStore
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Shows one person's ways to reach them for a mode (call, message, video) and remembers the
 * chosen one (setFaceMethod).
 */
class FaceMethodActivity : BaseActivity() {

    /**
     * Looked up in onCreate. When no stored face matches, the activity finishes and returns before
     * any view reads this.
     */
    private lateinit var face: Face
    /**
     * Every method the contact has, across all modes. It stays empty until the load in onCreate
     * finishes, so a mode tapped before then shows the none text.
     */
    private var methods: List<ReachMethod> = emptyList()
    /**
     * The mode whose list is showing. It starts as the extra's mode and follows each show call.
     */
    private lateinit var shown: Mode

    companion object {
        const val EXTRA_CONTACT_ID = "contact_id"
        const val EXTRA_MODE = "mode"

        /**
         * The mode travels as its enum name and is parsed back with Mode.valueOf in onCreate.
         */
        @JvmStatic
        fun intentFor(context: Context, face: Face, mode: Mode): Intent =
            Intent(context, FaceMethodActivity::class.java)
                .putExtra(EXTRA_CONTACT_ID, face.contactId)
                .putExtra(EXTRA_MODE, mode.name)

        /** A method's row under its mode: it becomes the one used for that mode. */
        @JvmStatic fun onModeClicked(a: FaceMethodActivity, mode: Mode, method: ReachMethod, view: View) = a.remember(mode, method)
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
        /** The only dialog here says the person cannot be reached at all; its button closes the screen. */
        @JvmStatic fun onDialogClick(a: FaceMethodActivity, dialog: DialogInterface, which: Int) = a.finish()
        /**
         * A method saved through this path is filed under its own purpose, not necessarily the
         * mode shown.
         */
        @JvmStatic fun onMethodSelected(a: FaceMethodActivity, method: ReachMethod): Any = a.remember(method.purpose, method)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is -1 when the extra is missing.
        val id = intent.getLongExtra(EXTRA_CONTACT_ID, -1L)
        face = FaceStore.loadFaces(this).firstOrNull { it.contactId == id } ?: run { finish(); return }
        // An absent or unknown mode name makes valueOf throw, and runCatching turns that into
        // CALL.
        shown = runCatching { Mode.valueOf(intent.getStringExtra(EXTRA_MODE).orEmpty()) }.getOrDefault(Mode.CALL)
        setTitle(R.string.title_face_method)
        setContentView(R.layout.face_method)
        requireViewById<TextView>(R.id.nameText).text = face.displayName
        // Each mode button shows that mode's methods.
        for ((view, mode) in listOf(R.id.modeCall to Mode.CALL, R.id.modeMessage to Mode.MESSAGE, R.id.modeVideo to Mode.VIDEO)) {
            requireViewById<View>(view).setOnClickListener(AppClickListener({ show(mode) }, 3))
        }
        requireViewById<View>(R.id.manageButton).setOnClickListener(AppClickListener({ startActivity(Intent(this, ManageFacesActivity::class.java)) }, 3))
        requireViewById<View>(R.id.doneButton).setOnClickListener(AppClickListener({ finish() }, 3))
        lifecycleScope.launch {
            methods = ContactMethods.loadMethods(this@FaceMethodActivity, face.contactId)
            // With no methods at all, the dialog's only button finishes the screen and nothing
            // else dismisses it.
            if (methods.isEmpty()) {
                MaterialAlertDialogBuilder(this@FaceMethodActivity)
                    .setMessage(getString(R.string.face_method_unknown, face.displayName))
                    .setPositiveButton(R.string.ok, DialogClickListener(2, this@FaceMethodActivity))
                    .setCancelable(false)
                    .show()
            } else {
                show(shown)
            }
        }
    }

    /** Lists the methods for [mode], the one the home screen uses for it checked. */
    private fun show(mode: Mode) {
        shown = mode
        requireViewById<View>(R.id.modeCall).isSelected = mode == Mode.CALL
        requireViewById<View>(R.id.modeMessage).isSelected = mode == Mode.MESSAGE
        requireViewById<View>(R.id.modeVideo).isSelected = mode == Mode.VIDEO
        val list = requireViewById<RadioGroup>(R.id.methodList)
        list.removeAllViews()
        val forMode = ContactMethods.filterByPurpose(methods, mode)
        if (forMode.isEmpty()) {
            list.addView(TextView(this).apply { text = getString(R.string.face_method_none, face.displayName) })
            return
        }
        // pickMethod gives the method in use for this mode, and the matching row is checked. It is
        // passed all the methods, not just forMode.
        val picked = ContactMethods.pickMethod(this, face.contactId, methods, mode)
        for (method in forMode) {
            list.addView(RadioButton(this).apply {
                // The row text joins the method's type name, detail and number label two spaces
                // apart, leaving out the null ones.
                text = listOfNotNull(getString(method.stringResId()), method.detail, method.numberLabel).joinToString("  ")
                textSize = 20f
                // Compared with ==, so which row is checked depends on ReachMethod's equality.
                isChecked = method == picked
                setOnClickListener(ActionClickListener(this@FaceMethodActivity, mode, method, 1))
            })
        }
    }

    private fun remember(mode: Mode, method: ReachMethod) {
        // Stored as the method's description string, keyed by contact and mode.
        setFaceMethod(this, face.contactId, mode, ContactMethods.describe(method))
        // Rebuilding moves the check to the saved method, provided pickMethod now returns it.
        show(mode)
    }
}
