/*
 * Loads the face by contact id, decodes its source photo on the IO dispatcher at a reduced sample
 * size, and keeps zoom, turn and shift as the only edit state. Every button goes through change,
 * which applies one step, clamps the shift so the photo still covers the square, and redraws a
 * 512-pixel preview with render. save renders the same transform at up to 1024 pixels, writes a
 * JPEG on the IO dispatcher, and only then updates the face's photo and finishes with RESULT_OK.
 * The shifts are fractions of the side, so the saved crop has the preview's framing at any size.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.contacts.AppHelpers
import app.contacts.Face
import app.core.FaceStore
import com.fentaza.chiami.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Crops and places a face photo: zoom, turn and move it, then save or cancel. The crop is made
 * again from the whole photo kept when the face's photo was imported (faces_original), or from
 * the face's photo when there is none.
 */
class AdjustPhotoActivity : BaseActivity() {
    private var contactId = -1L
    private var source: Bitmap? = null
    /**
     * The zoom steps keep this between 1 and 4.
     */
    private var zoom = 1f
    /**
     * Degrees clockwise, one of 0, 90, 180 or 270.
     */
    private var turn = 0
    /** The photo's shift from the centre, in fractions of the square's side. */
    private var dx = 0f
    private var dy = 0f

    companion object {
        const val EXTRA_CONTACT_ID = "contact_id"
        /**
         * Each move shifts the photo by a tenth of the square's side.
         */
        private const val STEP = 0.1f

        fun intentFor(context: Context, face: Face): Intent =
            Intent(context, AdjustPhotoActivity::class.java).putExtra(EXTRA_CONTACT_ID, face.contactId)

        @JvmStatic fun onCancelClick(a: AdjustPhotoActivity, view: View) = a.finish()
        @JvmStatic fun onSaveClick(a: AdjustPhotoActivity, view: View) = a.save()
        /**
         * Dividing by 1.25 stops at 1, so the photo's shorter side always covers the square.
         */
        @JvmStatic fun zoomOutPhoto(a: AdjustPhotoActivity): Any = a.change { zoom = maxOf(1f, zoom / 1.25f) }
        /**
         * From 1 the steps go 1.25, 1.5625, 1.95 and so on; the seventh would pass 4 and is held
         * at 4.
         */
        @JvmStatic fun zoomInPhoto(a: AdjustPhotoActivity): Any = a.change { zoom = minOf(4f, zoom * 1.25f) }
        /**
         * Wraps back to 0 after four turns.
         */
        @JvmStatic fun turnPhoto(a: AdjustPhotoActivity): Any = a.change { turn = (turn + 90) % 360 }
        @JvmStatic fun movePhotoLeft(a: AdjustPhotoActivity): Any = a.change { dx -= STEP }
        @JvmStatic fun movePhotoUp(a: AdjustPhotoActivity): Any = a.change { dy -= STEP }
        @JvmStatic fun movePhotoDown(a: AdjustPhotoActivity): Any = a.change { dy += STEP }
        @JvmStatic fun movePhotoRight(a: AdjustPhotoActivity): Any = a.change { dx += STEP }
        @JvmStatic fun runClickAction(action: () -> Unit, view: View) = action()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contactId = intent.getLongExtra(EXTRA_CONTACT_ID, -1L)
        // An unknown contact closes the screen before any layout is set.
        val face = FaceStore.loadFaces(this).firstOrNull { it.contactId == contactId } ?: run { finish(); return }
        setTitle(R.string.adjust_photo_title)
        setContentView(R.layout.adjust_photo)
        val adjusters = listOf(R.id.zoomOutButton, R.id.zoomInButton, R.id.turnButton, R.id.leftButton, R.id.upButton, R.id.downButton, R.id.rightButton)
        // The position in this list is passed as the kind, so the order ties each button to its
        // kind.
        adjusters.forEachIndexed { kind, id ->
            requireViewById<View>(id).setOnClickListener(AppClickListener(AdjustPhotoValueSupplier(this, kind) as () -> Unit, 0))
        }
        requireViewById<View>(R.id.cancelButton).setOnClickListener(AdjustPhotoClickListener(this, 0))
        requireViewById<View>(R.id.saveButton).setOnClickListener(AdjustPhotoClickListener(this, 1))
        // The whole photo kept at import is named orig_ plus the contact id.
        val whole = File(File(filesDir, "faces_original"), "orig_$contactId.jpg")
        val path = if (whole.exists()) whole.path else face.photoPath
        lifecycleScope.launch {
            // Decoding runs on the IO dispatcher; source is assigned back on lifecycleScope's main
            // dispatcher.
            source = withContext(Dispatchers.IO) {
                path?.let { BitmapFactory.decodeFile(it, BitmapFactory.Options().apply { inSampleSize = sampleFor(it) }) }
            }
            // A null path or a failed decode closes the screen; otherwise an empty step draws the
            // first preview and clamps the shift.
            if (source == null) finish() else change {}
        }
    }

    /** Halves the whole photo until its shorter side is under 2048 pixels. */
    private fun sampleFor(path: String): Int {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // For a 4000x3000 photo, 3000 is at least 2048, so sample becomes 2 and 1500 stops the
        // loop. Unreadable bounds leave both sides at -1, giving 1.
        while (minOf(bounds.outWidth, bounds.outHeight) / sample >= 2048) sample *= 2
        return sample
    }

    /** Applies one adjustment, keeps the square covered by the photo, and shows the result. */
    private fun change(step: AdjustPhotoActivity.() -> Unit) {
        // Presses before the photo has loaded change nothing, not even the step's value.
        val src = source ?: return
        step()
        val (w, h) = turned(src)
        // Maps the turned photo's shorter side to zoom times the square's side, which is 1 here.
        val scale = zoom / minOf(w, h)
        // The photo's sides past the square, on each side, in fractions of the square.
        val maxX = (w * scale - 1f) / 2f
        val maxY = (h * scale - 1f) / 2f
        // Since zoom is at least 1, both limits are at least 0, so coerceIn always has a valid
        // range.
        dx = dx.coerceIn(-maxX, maxX)
        dy = dy.coerceIn(-maxY, maxY)
        requireViewById<ImageView>(R.id.photoView).setImageBitmap(render(src, 512))
    }

    /**
     * At 90 or 270 degrees the photo's width and height swap.
     */
    private fun turned(src: Bitmap): Pair<Float, Float> =
        if (turn % 180 == 0) src.width.toFloat() to src.height.toFloat() else src.height.toFloat() to src.width.toFloat()

    private fun render(src: Bitmap, side: Int): Bitmap {
        val (w, h) = turned(src)
        val scale = side * zoom / minOf(w, h)
        // The order matters: centre the photo on the origin, turn it about its centre, scale it,
        // then move it to the square's centre plus the shift in pixels.
        val matrix = Matrix().apply {
            postTranslate(-src.width / 2f, -src.height / 2f)
            postRotate(turn.toFloat())
            postScale(scale, scale)
            postTranslate(side / 2f + dx * side, side / 2f + dy * side)
        }
        return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).also {
            // Filtering smooths the scaled pixels.
            Canvas(it).drawBitmap(src, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        }
    }

    /** Writes the new crop beside the imported photos and puts it on the face. */
    private fun save() {
        val src = source ?: return
        // Never larger than the decoded photo's shorter side: a 1500x2000 source gives 1024, an
        // 800x600 one gives 600.
        val side = minOf(1024, src.width, src.height)
        val crop = render(src, side)
        lifecycleScope.launch {
            val path = withContext(Dispatchers.IO) {
                // Any failure while writing the file yields a null path instead of an exception.
                runCatching {
                    // The time in the name gives each save a new file instead of overwriting the
                    // last crop.
                    val file = File(AppHelpers.getFacesDir(this@AdjustPhotoActivity), "face_${contactId}_${System.currentTimeMillis()}.jpg")
                    file.outputStream().use { crop.compress(Bitmap.CompressFormat.JPEG, 88, it) }
                    file.absolutePath
                }.getOrNull()
            }
            // On failure the screen stays open, so the user can try again.
            if (path == null) {
                Toast.makeText(this@AdjustPhotoActivity, R.string.adjust_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            // The face points to the new file only once that file has been fully written.
            FaceStore.updatePhoto(this@AdjustPhotoActivity, contactId, path)
            setResult(RESULT_OK)
            finish()
        }
    }
}
