package app.lock

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.os.Handler
import android.os.Looper
import app.contacts.OwnerInfo
import app.core.loadOwnerInfo
import app.core2.BooleanCallbackRunnable
import com.fentaza.chiami.R
import kotlin.math.min

/**
 * Draws the emergency card for the Chiami *lock screen*: the owner's name, the
 * first emergency contact, allergies and conditions as one legible block on a
 * lock-screen wallpaper.
 *
 * Backdrop: the user's current system wallpaper, read live. Falls back to a soft
 * gradient when the system wallpaper cannot be read (no permission, an
 * unreadable drawable, …).
 */
object LockScreenCard {

    /**
     * Draw the card into a `width x height` bitmap: the wallpaper backdrop with a
     * legible, translucent panel holding the lines for [info] ([buildLines]).
     * If there are no lines, only the backdrop is drawn.
     */
    @JvmStatic
    fun drawCard (context: Context, info: OwnerInfo, width: Int, height: Int): Bitmap {
        val bmp =
          Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888)
        val canvas =
          Canvas (bmp)

        drawBackdrop (context, canvas, width, height)

        val lines =
          buildLines (context, info)
        if (lines.isNotEmpty()) {
            // The panel ends at 94% of the height and starts 22% of the height above that. On a
            // 2340 px card it runs from 1684.8 to 2199.6.
            val panelLower =
              height.toFloat() * 0.94f
            val panelTop =
              panelLower - height * PANEL_FRACTION
            // A translucent panel so the text is legible over any wallpaper.
            val panel =
              Paint (Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC000000.toInt() }
            canvas.drawRect (0f, panelTop, width.toFloat(), panelLower, panel)

            val pad =
              width * 0.06f
            val textWidth =
              width - 2 * pad
            val body =
              TextPaint (Paint.ANTI_ALIAS_FLAG).apply {
                  color = Color.WHITE
              }
            // The rows share 86% of the panel. The other 14% is split above and below by the
            // baseline start.
            val rowHeight =
              (panelLower - panelTop) * 0.86f / lines.size
            // Example at 1080x2340 with 4 lines: rowHeight is 110.7, so the size is min(59.4,
            // 85.1) = 59.4.
            val textSize =
              min (width * 0.055f, rowHeight / 1.3f)   // fit the box AND the panel
            body.textSize = textSize
            val lead =
              TextPaint (body).apply { typeface = Typeface.DEFAULT_BOLD }
            // This starts at the vertical middle of the first row. The drawText offset then
            // centres the glyphs on it.
            var baseline =
              panelTop + (panelLower - panelTop - rowHeight * lines.size) / 2f + rowHeight / 2f
            for ((i, line) in lines.withIndex()) {
                // Only the first line in the list is bold, whichever fact it holds.
                val paint =
                  if (i == 0) lead else body
                // Lines wider than the card minus both pads are cut with an ellipsis instead of
                // running off the right edge.
                val shown =
                  TextUtils.ellipsize (line, paint, textWidth, TextUtils.TruncateAt.END).toString()
                canvas.drawText (shown, pad, baseline - (paint.descent() + paint.ascent()) / 2f, paint)
                baseline += rowHeight
            }
        }
        return bmp
    }

    /**
     * The ordered, non-blank "facts" lines for [info]: the name, the first contact,
     * allergies and conditions, each formatted with its label.
     */
    @JvmStatic
    fun buildLines (context: Context, info: OwnerInfo): ArrayList<String> =
        ArrayList<String>().apply {
            if (!info.name.isBlank())
                add (context.getString (R.string.owner_name_line_fmt, info.name.trim()))
            // Only the first contact is shown. Its name and phone are joined by two spaces, and a
            // blank part is dropped.
            info.nonEmptyContacts().firstOrNull()?.let { contact ->
                add (context.getString (
                  R.string.owner_contact_lifeguard_line_fmt,
                  listOf (contact.name.trim(), contact.phone.trim()).filter { it.isNotEmpty() }.joinToString ("  ")
                ))
            }
            if (!info.allergies.isBlank())
                add (context.getString (R.string.owner_field_allergies_fmt, shorten (info.allergies)))
            if (!info.conditions.isBlank())
                add (context.getString (R.string.owner_field_conditions_fmt, shorten (info.conditions)))
        }

    /**
     * Set the card for the owner's info as the lock-screen wallpaper, on the calling (worker)
     * thread; [onDone] gets the outcome on the main thread. Needs SET_WALLPAPER.
     */
    @JvmStatic
    fun applyToLockScreen (context: Context, onDone: (Boolean) -> Unit) {
        // Stays false unless the wallpaper is supported and setting it is allowed, and
        // also when any Throwable is caught below.
        var success = false
        try {
            val info: OwnerInfo = loadOwnerInfo(context)
            // With no entries the lock-screen wallpaper is cleared rather than replaced by
            // an empty card.
            if (buildLines(context, info).isEmpty()) {
                val manager = WallpaperManager.getInstance(context)
                if (manager.isWallpaperSupported && manager.isSetWallpaperAllowed) {
                    manager.clear(WallpaperManager.FLAG_LOCK)
                    success = true
                }
            } else {
                val size = screenSize(context)
                val bitmap: Bitmap = drawCard(context, info, size.first, size.second)
                val manager = WallpaperManager.getInstance(context)
                if (manager.isWallpaperSupported && manager.isSetWallpaperAllowed) {
                    // A null crop hint uses the whole bitmap; true allows backup.
                    manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
                    bitmap.recycle()
                    success = true
                }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Could not set the lock screen", e)
        }
        // The result is posted to the main looper, so the callback runs there whatever thread
        // ran this.
        Handler(Looper.getMainLooper()).post(BooleanCallbackRunnable(onDone, success))
    }

    // -----------------------------------------------------------------------------------------------

    private fun drawBackdrop (context: Context, canvas: Canvas, width: Int, height: Int) {
        var drawable: Drawable? = null
        try {
            drawable =
              WallpaperManager.getInstance (context).drawable
        }
        catch (e: SecurityException) {
            // No permission; fall through to the gradient.
        }
        catch (e: Throwable) {
            Log.w (TAG, "Could not read the wallpaper", e)
        }
        if (drawable != null) {
            val iw = drawable.intrinsicWidth
            val ih = drawable.intrinsicHeight
            try {
                // The crop path needs real bitmap pixels and a positive intrinsic size. Any other
                // drawable is stretched to the card through its bounds.
                if (drawable is BitmapDrawable && drawable.bitmap != null && iw > 0 && ih > 0) {
                    // Centre-crop the wallpaper to the card.
                    val wallpaper = drawable.bitmap
                    // The larger ratio makes the wallpaper cover the card, and the overflow is
                    // cropped equally on both sides. A 2160x2340 wallpaper on 1080x2340 gives
                    // scale 1.0 and a source rect starting at x 540.
                    val scale = maxOf (width / wallpaper.width.toFloat(), height / wallpaper.height.toFloat())
                    // Clamping keeps the source rect inside the bitmap and at least 1 px after
                    // float rounding.
                    val sw = (width / scale).toInt().coerceIn (1, wallpaper.width)
                    val sh = (height / scale).toInt().coerceIn (1, wallpaper.height)
                    val sx = (wallpaper.width - sw) / 2
                    val sy = (wallpaper.height - sh) / 2
                    canvas.drawBitmap (wallpaper, Rect (sx, sy, sx + sw, sy + sh), Rect (0, 0, width, height), Paint (Paint.FILTER_BITMAP_FLAG))
                    return
                }
                // Any other drawable: draw its current frame.
                drawable.setBounds (0, 0, width, height)
                drawable.draw (canvas)
                return
            }
            catch (e: Throwable) {
                // Any drawing failure falls through to the gradient.
                Log.w (TAG, "Could not draw the wallpaper", e)
            }
        }
        // Fallback: a soft vertical gradient.
        val paint =
          Paint ()
        // There are three colour stops, at the top, at 55% down and at the bottom.
        paint.shader = LinearGradient (0f, 0f, 0f, height.toFloat(), intArrayOf (0xFF4A6FA5.toInt(), 0xFF7FA7C9.toInt(), 0xFFD9C6B0.toInt()), floatArrayOf (0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        canvas.drawRect (0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    /** Pixel size of the device screen; smaller first. */
    @JvmStatic
    fun screenSize (context: Context): Pair<Int, Int> {
        // Prefer the full screen bounds from the WindowManager.
        var w = 0
        var h = 0
        try {
            val wm: WindowManager? = context.getSystemService (WindowManager::class.java)
            if (wm != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val bounds = wm.maximumWindowMetrics.bounds
                    w = bounds.width()
                    h = bounds.height()
                }
                else {
                    val real = DisplayMetrics()
                    @Suppress("DEPRECATION")            // fallback below API 30
                    wm.defaultDisplay.getRealMetrics (real)
                    w = real.widthPixels
                    h = real.heightPixels
                }
        }
        catch (e: Throwable) {
            Log.w (TAG, "Could not read the screen size", e)
        }
        // This branch is reached when the WindowManager was missing, threw, or reported a zero
        // size.
        if (w <= 0 || h <= 0) {
            // Fall back to the resources' DisplayMetrics.
            val dm = context.resources.displayMetrics
            w = dm.widthPixels
            h = dm.heightPixels
        }
        if (w <= 0 || h <= 0) {
            // These are fixed last-resort dimensions, used only when both readings gave no size.
            w = 1080
            h = 2340      // survive anything
        }
        // A lock-screen wallpaper is portrait: order smaller x bigger, whatever the readings.
        return Pair (minOf (w, h), maxOf (w, h))
    }

    /**
     * Collapse whitespace to single spaces so a multi-line field reads as one line, and cap the
     * text below [MAX_LINE_CHARS]: a cut text loses trailing spaces, commas and semicolons and
     * ends with an ellipsis.
     */
    @JvmStatic
    fun shorten (s: String): String {
        // \s+ also matches tabs and line breaks, so a multi-line field becomes one line.
        val flat =
          s.trim().replace (Regex ("\\s+"), " ")
        if (flat.length <= MAX_LINE_CHARS) return flat
        // One character is kept free for the ellipsis, so a cut result is at most MAX_LINE_CHARS
        // long. Trimming ", ;" may shorten it further.
        val cut =
          flat.take (MAX_LINE_CHARS - 1)
        return cut.trimEnd (' ', ',', ';') + "\u2026"
    }

    private const val TAG =
      "Chiami/LockScreenCard"

    // Fraction of the screen the facts panel occupies (bottom).
    private const val PANEL_FRACTION =
      0.22f

    // Roughly what one canvas line holds at the shrunken font.
    private const val MAX_LINE_CHARS =
      60
}
