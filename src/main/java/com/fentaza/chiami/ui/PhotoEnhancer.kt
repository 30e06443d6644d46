package com.fentaza.chiami.ui

import androidx.appcompat.app.AppCompatActivity
import app.contacts.AppMode
import app.contacts.getAppMode
import app.contacts.getThemeColour
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Photo enhancement through the Gemini app: the contact photo is rendered into a
 * card with instructions, the card is shared to Gemini, and the contact is
 * remembered for a while so that a later capture can replace its photo.
 */
object PhotoEnhancer {
    private const val GEMINI = "com.google.android.apps.bard"
    private const val PANEL_H = 900
    private const val W = 1080
    private const val PHOTO_H = 1080      // square top band; card total = 1080 + PANEL_H

    enum class Kind { PORTRAIT, CARTOON }

    /**
     * Renders the cartoon (kids mode) or portrait card and sends it straight to
     * Gemini, without a picker, then records the contact as pending.
     */
    fun improveFace(activity: AppCompatActivity, contactId: Long, photoPath: String) {
        val kind = if (getAppMode(activity) == AppMode.KIDS) Kind.CARTOON else Kind.PORTRAIT
        // Any failure, whether an undecodable photo or a write error, yields null and shows the
        // no-photo toast.
        val card = runCatching { buildCard(activity, photoPath, kind) }.getOrNull()
        if (card == null) {
            Launch.toast(activity, R.string.enhance_no_photo); return
        }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", card)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.enhance_prompt))
            // Lets the receiving app read the cache file behind the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(Intent(send).setPackage(GEMINI))
        } catch (_: ActivityNotFoundException) {
            Launch.toast(activity, R.string.enhance_no_gemini); return
        }
        // Recorded only after Gemini accepted the intent; a failed render or a missing Gemini
        // returns before this, so no contact is left pending.
        activity.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE).edit()
            .putLong(K_CONTACT, contactId)
            .putLong(K_AT, System.currentTimeMillis())
            .apply()
    }

    /** Clears the pending handoff. */
    fun clearPending(context: Context) {
        context.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    object Launch {
        fun toast(context: Context, resId: Int) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        }
    }

    private const val PENDING_PREFS = "chiami_enhance"
    private const val K_CONTACT = "contact"
    private const val K_AT = "at"
    /**
     * 3 h × 3,600,000 ms = 10,800,000 ms.
     */
    private const val PENDING_MS = 10_800_000L // 3 h

    /** Contact whose photo was sent for enhancement within the last 3 h, else -1. */
    fun pendingContact(context: Context): Long {
        val prefs = context.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE)
        val at = prefs.getLong(K_AT, 0L)
        // A missing timestamp reads as 0, so with nothing recorded the age is far above 3 h and
        // the result is -1 without reading the contact.
        if (System.currentTimeMillis() - at > PENDING_MS) return -1L
        return prefs.getLong(K_CONTACT, -1L)
    }

    /**
     * Lets the user pick the kind of card (cartoon only in kids mode); [onUseNew]
     * runs when the user confirms using the new photo after the handoff.
     */
    fun offer(activity: AppCompatActivity, photoPath: String, onUseNew: () -> Unit) {
        // A dialog cannot be attached to a finishing or destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) return
        val kids = getAppMode(activity) == AppMode.KIDS
        val labels = arrayListOf(activity.getString(R.string.enhance_kind_portrait))
        // Kept index-aligned with `labels`, so the tapped item `i` selects `kinds[i]`.
        val kinds = arrayListOf(Kind.PORTRAIT)
        if (kids) {
            labels.add(activity.getString(R.string.enhance_kind_cartoon))
            kinds.add(Kind.CARTOON)
        }
        MaterialAlertDialogBuilder(activity).setTitle(R.string.enhance_title)
            .setItems(labels.toTypedArray()) { _, i -> start(activity, photoPath, kinds[i], onUseNew) }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun start(act: AppCompatActivity, photoPath: String, kind: Kind, keep: () -> Unit) {
        val file = runCatching { buildCard(act, photoPath, kind) }.getOrNull()
        if (file == null) {
            Launch.toast(act, R.string.enhance_no_photo); return
        }
        val uri = FileProvider.getUriForFile(act, act.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, act.getString(R.string.enhance_prompt))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            // Sends a copy so that `send` stays without a package and can still feed the chooser
            // below.
            act.startActivity(Intent(send).setPackage(GEMINI))
        } catch (_: ActivityNotFoundException) {
            try {
                act.startActivity(
                    Intent.createChooser(send, act.getString(R.string.enhance_title))
                )
            } catch (_: Exception) {
                Launch.toast(act, R.string.enhance_no_gemini)
                return
            }
        }
        // Shown once the handoff has started. It cannot be dismissed by back or an outside tap, so
        // only the two buttons close it, and only the positive one runs the callback.
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.enhance_back_title)
            .setMessage(R.string.enhance_back_body)
            .setPositiveButton(R.string.enhance_use_new) { _, _ -> keep() }
            .setNegativeButton(R.string.btn_cancel, null)
            .setCancelable(false)
            .show()
    }

    /** The "use new photo" answer the Java dispatcher passes on: runs the screen's [keep] callback. */
    @JvmStatic fun onUseNewClick(keep: () -> Unit, dialog: DialogInterface, which: Int) = keep()

    /** Draws [text] wrapped to the card's right margin at ([x], [y]); returns the bottom of the text. */
    private fun draw(canvas: Canvas, text: String, paint: TextPaint, x: Float, y: Float): Float {
        // Wrap width leaves a 72 px right margin: 936 px for text at x = 72, and 786 px for the
        // credit at x = 222.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, (W - x - 72f).toInt())
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(4f, 1f).build()
        canvas.save(); canvas.translate(x, y); layout.draw(canvas); canvas.restore()
        return y + layout.height
    }

    /**
     * Renders the photo, centre-cropped to a square, above a panel holding a
     * headline, bullet points and a credit line, and saves it as a JPEG in the cache.
     */
    @Throws(IOException::class)
    fun buildCard(context: Context, photoPath: String, kind: Kind): File {
        val theme = getThemeColour(context)
        val src = BitmapFactory.decodeFile(photoPath) ?: error("no photo")
        val h = W + PANEL_H
        val bmp = Bitmap.createBitmap(W, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)

        // The photo, centre-cropped to the square top band (never stretched).
        val side = minOf(src.width, src.height)
        // For a 4000×3000 photo, side = 3000, sx = 500 and sy = 0, so equal strips are cut from
        // the left and right.
        val sx = (src.width - side) / 2
        val sy = (src.height - side) / 2
        c.drawBitmap(
            src, Rect(sx, sy, sx + side, sy + side),
            Rect(0, 0, W, PHOTO_H),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        // The source is drawn at this point and not needed afterwards.
        src.recycle()

        // The panel: rounded top corners overlapping the bottom of the photo.
        c.drawPath(
            Path().apply {
                // The panel starts 56 px above the photo's bottom edge (y = 1024). The first four
                // radii round the top-left and top-right corners, and the bottom corners stay
                // square.
                addRoundRect(
                    RectF(0f, PHOTO_H - 56f, W.toFloat(), h.toFloat()),
                    floatArrayOf(
                        56f, 56f, 56f, 56f, 0f, 0f, 0f, 0f
                    ),
                    Path.Direction.CW
                )
            },
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = theme.panel }
        )

        val headline = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = theme.text; textSize = 62f; typeface = Typeface.DEFAULT_BOLD
        }
        val bullet = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = theme.text; textSize = 44f }

        // Headline, then the bullet points for the chosen kind.
        val header = context.getString(
            if (kind == Kind.CARTOON) R.string.enhance_header_cartoon else R.string.enhance_header_portrait
        )
        // The headline starts 40 px below the photo band, at y = 1120.
        var y = draw(c, header, headline, 72f, PHOTO_H + 40f) + 26f
        val points = context.resources.getStringArray(
            if (kind == Kind.CARTOON) R.array.enhance_points_cartoon else R.array.enhance_points_portrait
        )
        for (point in points) {
            y = draw(c, "•  $point", bullet, 72f, y) + 14f
        }

        // Credit line next to an accent-coloured rounded box.
        val top = y + 16f
        // 120×80 box at x 72–192; the credit text starts 30 px to its right.
        c.drawRoundRect(
            RectF(72f, top, 192f, top + 80f), 20f, 20f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = theme.accent }
        )
        draw(c, context.getString(R.string.enhance_credit), bullet, 222f, top + 10f)

        val dir = File(context.cacheDir, "camera").apply { mkdirs() }
        // Always the same file name, so each card overwrites the previous one.
        return File(dir, "enhance_card.jpg").also { f ->
            FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
            bmp.recycle()
        }
    }
}
