/*
 * Shows a dialog offering the lock-screen info card and stores the answer in the "chiami_owner"
 * preferences, starting the card on a background thread when the user accepts. Each answer path
 * sets the settled flag, records the choice and calls onDone. After the dialog appears, a
 * coroutine loads the owner info, draws a scaled-down card off the main thread and crops its lower
 * band into the preview image. A failed apply is reported through showErrorToast.
 */
package com.fentaza.chiami.ui

import com.fentaza.chiami.R
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.core.OwnerInfoStore
import app.lock.LockScreenCard
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LockScreenOffer {

    /** One-time opt-in dialog for the lock-screen info card. */
    fun show(activity: AppCompatActivity, onDone: (changed: Boolean) -> Unit) {
        // If the activity is going away, no dialog is shown, no choice is recorded and onDone
        // receives false.
        if (activity.isFinishing || activity.isDestroyed) { onDone(false); return }
        // 24dp in pixels, for example 48 at density 2.0; half of it is used for the top padding
        // and the image margin.
        val pad = (24 * activity.resources.displayMetrics.density).toInt()

        val bodyText = TextView(activity).apply {
            setText(R.string.lock_offer_body)
            setTextAppearance(R.style.TextAppearance_App_BodyMedium)
        }
        val preview = ImageView(activity).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = activity.getString(R.string.lock_offer_preview_desc)
        }
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(
                preview, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = pad / 2
                }
            )
            addView(bodyText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Set by both buttons so that a later cancel cannot record a second choice or call onDone
        // again.
        var settled = false
        // Both keys are written in one apply(), so lock_screen_offered becomes true whatever the
        // answer.
        fun recordChoice(enabled: Boolean) {
            activity.applicationContext.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE).edit()
                .putBoolean("lock_screen_enabled", enabled)
                .putBoolean("lock_screen_offered", true)
                .apply()
        }

        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.lock_offer_title)
            .setView(container)
            .setPositiveButton(R.string.lock_offer_yes) { _, _ ->
                settled = true
                recordChoice(true)
                // Tell the user when the card could not be applied.
                val onApplied: (Boolean) -> Unit = { applied -> showErrorToast(activity, applied) }
                val appContext = activity.applicationContext
                val prefs = appContext.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)
                // Apply the card off the main thread only once the user has opted in.
                if (prefs.getBoolean("lock_screen_offered", false) && prefs.getBoolean("lock_screen_enabled", false)) {
                    Thread { LockScreenCard.applyToLockScreen(appContext, onApplied) }.start()
                } else {
                    onApplied(false)
                }
                // onDone runs without waiting for the apply thread to finish.
                onDone(true)
            }
            .setNegativeButton(R.string.lock_offer_no) { _, _ ->
                settled = true
                recordChoice(false)
                onDone(false)
            }
            .setOnCancelListener {
                if (!settled) {
                    settled = true
                    recordChoice(false)
                    onDone(false)
                }
            }
            .create()

        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.requestFocus()

        // The preview is built after the dialog is shown, so the dialog never waits for it, and
        // lifecycleScope cancels the work if the activity is destroyed.
        activity.lifecycleScope.launch {
            val owner = withContext(Dispatchers.IO) { OwnerInfoStore.loadOwnerInfo(activity) }
            val previewBitmap = withContext(Dispatchers.Default) {
                try {
                    val (fullW, fullH) = LockScreenCard.screenSize(activity)
                    // max(fullW, 1) avoids dividing by zero. A width of 1440 gives scale 0.5 and w
                    // 720, while a width of 360 gives scale 2, which is capped at 1 so w stays
                    // 360.
                    val scale = 720f / max(fullW, 1)
                    val w = (fullW * scale.coerceAtMost(1f)).toInt().coerceAtLeast(200)
                    val h = (fullH * scale.coerceAtMost(1f)).toInt().coerceAtLeast(300)
                    val card = LockScreenCard.drawCard(activity, owner, w, h)
                    val height = h.toFloat()
                    // Crop the lower band of the rendered screen where the card sits.
                    val top = ((height * 0.72f).toInt() - height * 0.04f).toInt().coerceAtLeast(0)
                    val bottom = (height * 0.97f).toInt().coerceAtMost(h)
                    val cropped = Bitmap.createBitmap(card, 0, top, w, bottom - top)
                    // createBitmap may return the source itself when the crop covers all of it, so
                    // only a separate source is recycled.
                    if (cropped !== card) card.recycle()
                    cropped
                } catch (t: Throwable) {
                    Log.w("Chiami/LockScreenCard", "Could not build the preview", t)
                    null
                }
            }
            // Skipped when the dialog was closed before the preview finished.
            if (previewBitmap != null && dialog.isShowing) preview.setImageBitmap(previewBitmap)
        }
    }

    /** Reports a card that could not be applied, while the screen is still there. */
    @JvmStatic
    fun showErrorToast(activity: AppCompatActivity, applied: Boolean): Any {
        // The toast appears only on failure and only while the activity is still alive.
        if (!applied && !activity.isFinishing && !activity.isDestroyed) {
            Toast.makeText(activity, R.string.lock_offer_apply_failed, Toast.LENGTH_LONG).show()
        }
        return Unit
    }
}
