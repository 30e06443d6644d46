/*
 * Takes a photo URI shared in through the intent's stream extra and helps the user assign it to
 * one of the stored faces. onCreate ends early when there is no photo or no face; otherwise a face
 * that matches the pending contact goes straight to confirm, and all other cases go through
 * guardThenChoose. guardThenChoose asks for the PIN through pinLauncher when required, and a
 * successful result leads to chooseFace. Both paths lead to confirm, which builds the preview
 * screen. Its "use" button imports the photo, updates the store, clears the pending state and
 * opens the method screen. The field picture is set once in onCreate and read by confirm and use.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.contacts.AppMode
import app.contacts.Face
import app.contacts.Mode
import app.contacts.getAppMode
import app.contacts.hasPin
import app.contacts.PhotoImporter.importInto as importSharedPhoto
import app.contacts.isCaregiverMode
import app.core.FaceStore
import app.core2.EdgeToEdgeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives a photo shared from another app and assigns it to one of the faces.
 *
 * If a face is already pending, confirm the photo for it; otherwise ask which face the photo is for,
 * behind the PIN where one is required. If there are no faces, say so and stop.
 */
class ShareToChiamiActivity : BaseActivity() {

    /**
     * Registered as a field initializer so that it exists before the activity starts, which
     * AndroidX requires of registerForActivityResult; every PIN result is sent to onShareResult.
     */
    private val pinLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onShareResult(result) }

    /**
     * Only RESULT_OK opens the chooser; backing out of the PIN screen, or any other result, closes
     * the activity without assigning anything.
     */
    private fun onShareResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            chooseFace()
        } else {
            finish()
        }
    }

    /** The photo that was shared in. */
    private var picture: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 and later use the typed overload; older versions fall back to the untyped,
        // deprecated call.
        picture = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        }
        val uri = picture
        // A share with no stream extra shows nothing and closes at once.
        if (uri == null) { finish(); return }

        val faces = FaceStore.loadFaces(this)
        // Both the OK button and a cancel close the activity, so the dialog is the last thing this
        // screen does.
        if (faces.isEmpty()) {
            // Nowhere to send it.
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.share_to_chiami_no_contacts)
                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                .setOnCancelListener { finish() }
                .show()
            return
        }

        // A draft already pending skips straight to deciding what to do with it.
        val pending = PhotoEnhancer.pendingContact(this)
        // If no face has the pending id, control falls through to the guarded chooser; a match
        // goes to confirm without a PIN check.
        val match = faces.firstOrNull { it.contactId == pending }
        if (match != null) {
            confirm(match)
            return
        }

        guardThenChoose()
    }

    // ──────────────────────────────────────────────
    // Choosing. Verify the PIN, where one is required, before letting anyone assign a photo to a face.
    // ──────────────────────────────────────────────

    private fun guardThenChoose() {
        val kids = getAppMode(this) == AppMode.KIDS
        // The PIN is asked only when one is set and the app is in caregiver mode or KIDS mode; in
        // every other case the chooser opens directly.
        if (hasPin(this) && (isCaregiverMode(this) || kids)) {
            pinLauncher.launch(PinActivity.verifyPinIntent(this))
        } else {
            chooseFace()
        }
    }

    private fun chooseFace() {
        // Reloaded here, so the list reflects the store at the time the chooser opens. The labels
        // and faces[position] come from this same list, which keeps each tapped index matched to
        // its face.
        val faces = FaceStore.loadFaces(this)

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.share_to_chiami_title)
            .setItems(faces.map { it.displayName }.toTypedArray()) { _, position ->
                confirm(faces[position])
            }
            .setNegativeButton(R.string.cancel) { _, _ -> finish() }
            // Any other dismissal closes the activity too.
            .setOnCancelListener { finish() }
            .show()
    }

    // ──────────────────────────────────────────────
    // Confirming. Say whose it is, and what happens next
    // ──────────────────────────────────────────────

    private fun confirm(face: Face) {
        chosen = face
        val density = resources.displayMetrics.density

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(density, 20), dp(density, 20), dp(density, 20), dp(density, 20))
            setBackgroundColor(getColor(R.color.chiami_background_light))
        }

        val thumb = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Decorative. The heading carries the meaning.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // A fixed square preview of 260 dp; at density 2.0 it is 520 px on each side.
        layout.addView(thumb, LinearLayout.LayoutParams(dp(density, 260), dp(density, 260)))

        val heading = TextView(this).apply {
            text = getString(R.string.share_to_chiami_confirm, face.displayName)
            textSize = 24f
            setTextColor(getColor(R.color.chiami_text_light))
            gravity = Gravity.CENTER
            setPadding(0, dp(density, 16), 0, dp(density, 16))
        }
        layout.addView(heading)

        layout.addView(button(R.string.method_use_photo, outline = false) { use(face) },
            marginParams(density))
        // Review re-runs the PIN check and chooser on top of this screen, and picking a face
        // rebuilds the screen for that face.
        layout.addView(button(R.string.share_to_chiami_review, outline = true) { guardThenChoose() },
            marginParams(density))
        // Cancel is always reachable.
        layout.addView(button(R.string.cancel, outline = true) { finish() }, marginParams(density))

        val scroll = ScrollView(this).apply {
            setBackgroundColor(getColor(R.color.chiami_background_light))
            addView(layout)
        }
        setContentView(scroll)
        // The inset padding goes on the scroll view, so the buttons stay clear of the system bars.
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(scroll, true, true, true)

        val uri = picture ?: return
        // Decode a downsampled preview off the main thread.
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    // This first pass reads only the dimensions into bounds, without decoding
                    // pixels; use closes the stream.
                    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                    // Largest power-of-two sample size that still covers the preview.
                    val target = dp(density, 260)
                    var sample = 1
                    // Example: target 260 dp at density 3 is 780 px, and a 4000×3000 image has a
                    // shorter side of 3000. 3000/2 = 1500 ≥ 780 gives sample 2; 3000/4 = 750 < 780
                    // stops, so it decodes at 2000×1500. If the bounds pass failed, outWidth stays
                    // -1 and sample stays 1.
                    while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
                        sample *= 2
                    }
                    val options = BitmapFactory.Options().apply { inSampleSize = sample }
                    // A fresh stream is opened because the first one was consumed by the bounds
                    // pass.
                    contentResolver.openInputStream(uri)
                        ?.use { BitmapFactory.decodeStream(it, null, options) }
                } catch (e: Exception) {
                    // Any failure leaves the thumbnail empty; the buttons still work.
                    null
                }
            }
            // Back on the main thread, because lifecycleScope launches on the main dispatcher; the
            // coroutine is cancelled when the activity is destroyed.
            if (bitmap != null) thumb.setImageBitmap(bitmap)
        }
    }

    // ──────────────────────────────────────────────
    // Acting
    // ──────────────────────────────────────────────

    private var chosen: Face? = null

    /**
     * Assigns the shared photo to [face] and opens the method screen for it.
     */
    private fun use(face: Face) {
        val uri = picture ?: return
        // Import the shared photo for this face off the main thread.
        lifecycleScope.launch {
            val ours = withContext(Dispatchers.IO) {
                importSharedPhoto(this@ShareToChiamiActivity, uri, face.contactId)
            }
            // On a failed import the user stays on the confirm screen and can try again or cancel.
            if (ours == null) {
                Toast.makeText(this@ShareToChiamiActivity, R.string.import_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            // The store is updated only after a successful import. Pending is cleared afterwards,
            // so a later share will not skip straight to confirm for this face.
            FaceStore.updatePhoto(this@ShareToChiamiActivity, face.contactId, ours)
            // Acting on it clears the pending state.
            PhotoEnhancer.clearPending(this@ShareToChiamiActivity)
            Toast.makeText(this@ShareToChiamiActivity, R.string.share_to_chiami_ready, Toast.LENGTH_SHORT).show()
            // The method screen opens in a new task, and then this screen closes.
            startActivity(
                FaceMethodActivity.intentFor(this@ShareToChiamiActivity, face, Mode.CALL)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            finish()
        }
    }

    // ──────────────────────────────────────────────
    // View helpers
    // ──────────────────────────────────────────────

    private fun button(label: Int, outline: Boolean, onClick: () -> Unit) = Button(
        ContextThemeWrapper(
            this,
            if (outline) R.style.ChiamiButton_Outline else R.style.ChiamiButton_Filled,
        ),
        null,
        0,
    ).apply {
        // The filled or outline style comes from the theme wrapped around the context, chosen by
        // outline.
        setText(label)
        setOnClickListener { onClick() }
    }

    /**
     * Full width with a 10 dp gap above each button.
     */
    private fun marginParams(density: Float) = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT,
    ).apply { topMargin = dp(density, 10) }

    /**
     * Truncates rather than rounds: 20 dp at density 2.625 gives 52.5, which becomes 52 px.
     */
    private fun dp(density: Float, value: Int): Int = (value * density).toInt()

    /**
     * Each entry forwards to the matching instance member; the dialog, which and view arguments
     * are ignored.
     */
    companion object {
        // Handlers the Java dispatchers call; each runs the screen's own code for the action.
        @JvmStatic fun useFace(a: ShareToChiamiActivity, face: Face): Any = a.use(face)
        @JvmStatic fun onShareResult(a: ShareToChiamiActivity, result: ActivityResult) = a.onShareResult(result)
        @JvmStatic fun dismissAndClose(a: ShareToChiamiActivity, dialog: DialogInterface) = a.finish()
        @JvmStatic fun closeOnCancel(a: ShareToChiamiActivity, dialog: DialogInterface) = a.finish()
        @JvmStatic fun guardThenChooseFace(a: ShareToChiamiActivity): Any = a.guardThenChoose()
        @JvmStatic fun closeActivity(a: ShareToChiamiActivity): Any = a.finish()
        @JvmStatic fun finishOnNegative(a: ShareToChiamiActivity, dialog: DialogInterface, which: Int) = a.finish()
        @JvmStatic fun finishOnButton(a: ShareToChiamiActivity, dialog: DialogInterface, which: Int) = a.finish()
        @JvmStatic fun runAction(action: () -> Unit, view: View) = action()
    }
}
