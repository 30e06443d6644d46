package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.contacts.Face
import app.contacts.FrameShape
import app.contacts.FrontRowEntries
import app.contacts.Mode
import app.contacts.ThemeColors
import app.core2.BitmapCache
import app.databinding.FaceWallBinding
import app.lock.Initials
import com.fentaza.chiami.R
import com.fentaza.chiami.view.CircleFaceView
import kotlinx.coroutines.launch
import org.json.JSONArray

class FaceWallActivity : BaseActivity() {

    private lateinit var binding: FaceWallBinding

    private var colors: ThemeColors = ThemeColors.LIGHT_BLUE

    private var mode: Mode = Mode.CALL

    private val idleHandler = Handler(Looper.getMainLooper())

    /**
     * Raise the screen saver after three minutes with nothing touched. The timer is pushed
     * back on every touch anywhere on screen, so actually using the phone keeps it away.
     */
    private val showSaver = Runnable {
        // Checked again when the timer fires, since the setting may have changed or the activity
        // may be closing during the wait.
        if (!isFinishing && ScreenSaver.enabled(this)) {
            startActivity(ScreenSaverActivity.intent(this))
        }
    }

    private val revertToCall = Runnable { setMode(Mode.CALL) }

    /** Whether a notice dialog is currently open. */
    private var noticeShowing: Boolean = false

    /**
     * Fill the family row.
     *
     * The circles are sized so that all of them, with the gaps between, fit across the
     * screen width, but never larger than the tile diameter.
     */
    private fun showFamily(contacts: List<Face>) {
        val row = binding.views.scrollContainer
        row.removeAllViews()

        val gap = resources.getDimensionPixelSize(R.dimen.item_margin)
        val step = gap / 2 + gap // The space left between two neighbouring tiles.

        val available = resources.displayMetrics.widthPixels -
            2 * resources.getDimensionPixelSize(R.dimen.thirds_margin)
        // At least 1 so an empty family list cannot divide by zero; no tiles are added in that
        // case anyway.
        val count = contacts.size.coerceAtLeast(1)
        // For example, with 1000 px available, 4 faces and a step of 12: (1000 - 3 * 12) / 4 = 241
        // px, then capped at the tile diameter.
        val fitWidth = (available - (count - 1) * step) / count

        val maximum = resources.getDimensionPixelSize(R.dimen.tile_diameter)
        val diameter = minOf(maximum, fitWidth)

        contacts.forEachIndexed { index, contact ->
            val tile = CircleFaceView(this)
            tile.layoutParams = LinearLayout.LayoutParams(diameter, diameter).apply {
                // Every tile after the first is set apart by one and a half gaps.
                if (index > 0) {
                    marginStart = step
                }
            }

            tile.setRing(colors.ring, 2.5f)
            tile.setLook(contact.look.copy(frameShape = FrameShape.ROUND))
            tile.contentDescription = describeFace(contact)
            tile.isClickable = true
            tile.isFocusable = true
            tile.setOnClickListener { onFaceTapped(contact) }
            tile.setOnLongClickListener {
                openFaceSettings(contact)
                true
            }

            // A negative id marks a face with no phone contact.
            val noContact = contact.contactId < 0L
            val photoPath = contact.photoPath
            val onDevice = !photoPath.isNullOrEmpty()

            // A face without a phone contact but with its own photo is labelled as such.
            tile.setNameLabel(if (noContact && onDevice) getString(R.string.not_on_phone) else null)

            // A photo takes the place of the name text; only faces without one get the name or the
            // not-on-phone text.
            if (!photoPath.isNullOrEmpty()) {
                val cached = BitmapCache.getCachedBitmap(photoPath, 300)
                if (cached != null) {
                    tile.setFaceBitmap(cached)
                } else {
                    // The decode runs in lifecycleScope, so it is cancelled if the activity is
                    // destroyed first.
                    lifecycleScope.launch {
                        val bitmap = HomeImages.decodeFile(photoPath)
                        if (bitmap != null) {
                            tile.setFaceBitmap(bitmap)
                        }
                    }
                }
            } else {
                val name = if (noContact) {
                    getString(R.string.not_on_phone)
                } else {
                    Initials.firstName(contact.displayName)
                }
                tile.setNameText(name)
                tile.setInitialsColor(strongColor())
            }

            row.addView(tile)
        }
    }

    /**
     * Fill the front row with the saved app entries.
     *
     * An entry with an icon is shown as that icon; one without is shown as a text pill
     * in the accent colour.
     */
    private fun showFrontRow() {
        val row = binding.views.chipRow
        row.removeAllViews()

        // Whole pixels, truncated. At density 2.0 the icon is 80 px and the gap 12 px, so each
        // view is 92 px square with 6 px padding on every side, leaving 80 px for the icon.
        val size = (FRONT_ROW_ICON_DP * resources.displayMetrics.density).toInt()
        val gap = (FRONT_ROW_GAP_DP * resources.displayMetrics.density).toInt()

        val entries = FrontRowEntries.loadEntries(this)
            .mapNotNull { FrontRowEntries.resolveEntry(this, it) }

        entries.forEach { entry ->
            val view: View = if (entry.icon != null) {
                ImageView(this).apply {
                    setImageDrawable(entry.icon)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(gap / 2, gap / 2, gap / 2, gap / 2)
                }
            } else {
                TextView(this).apply {
                    text = entry.subtitle
                    gravity = Gravity.CENTER
                    setTextSize(18f)
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(colors.accent)
                    background = HomePaint.pill(this@FaceWallActivity, colors)
                }
            }

            view.contentDescription = entry.label
            view.isClickable = true
            view.isFocusable = true
            // Distinguish between quick click and hold
            view.setOnClickListener {
                if (!FrontRowEntries.open(this, entry.key)) {
                    Toast.makeText(this, R.string.front_row_open_failed, Toast.LENGTH_LONG).show()
                }
            }
            view.setOnLongClickListener {
                // Ask before taking the entry off the front row.
                val builder = A3.e_2(this)
                (builder.e as h.g_2).f = getString(R.string.front_row_remove_prompt, entry.label)
                builder.f(R.string.remove) { _, _ ->
                    val remaining = FrontRowEntries.loadEntries(this) - entry.key
                    getSharedPreferences("chiami_front_row", MODE_PRIVATE).edit()
                        .putString("entries", JSONArray(remaining).toString())
                        .apply()
                    // The row is rebuilt from the saved list so the removed view goes away.
                    showFrontRow()
                }
                builder.e(R.string.cancel, null)
                builder.i()
                true
            }

            row.addView(
                view,
                LinearLayout.LayoutParams(size + gap, size + gap).apply {
                    marginEnd = gap
                },
            )
        }
    }

    /**
     * Show a notice dialog over the home screen, with an action button when
     * [actionLabel] is given and a plain confirmation button otherwise.
     */
    private fun showNotice(
        title: String,
        message: String,
        actionLabel: String?,
        action: () -> Unit,
    ) {
        // Set before the dialog is built; only the dismiss listener below clears it.
        noticeShowing = true
        val builder = A3.e_2(this)
        val params = builder.e as h.g_2
        params.d = title
        params.f = message
        // Clear the flag only once the dialog is actually down.
        params.o = DialogInterface.OnDismissListener { noticeShowing = false }
        if (actionLabel != null) {
            params.g = actionLabel
            params.h = DialogInterface.OnClickListener { _, _ -> action() }
            builder.e(R.string.close, null)
        } else {
            builder.f(R.string.ok, null)
        }
        builder.i()
    }

    /**
     * Show the close indicator while the search field has focus or holds text.
     *
     * It is a drawable at the end of the field itself, on the left in right-to-left
     * locales.
     */
    private fun showSearchClose() {
        val search = binding.views.searchField
        // Text left in the field keeps the mark showing after focus moves away.
        val visible = search.hasFocus() || search.text.length > 0
        search.setCompoundDrawablesRelativeWithIntrinsicBounds(
            B.a_2.b(this, R.drawable.ic_close),
            null,
            if (visible) B.a_2.b(this, R.drawable.ic_close_small) else null,
            null,
        )
        search.compoundDrawableTintList = ColorStateList.valueOf(colors.tint)
    }

    /**
     * The weather line: the cached value is shown at once, and the freshly loaded one
     * replaces it when it arrives.
     */
    private fun showWeather() {
        val bar = binding.views

        fun put(line: String?) {
            val empty = line.isNullOrBlank()
            // A null line is shown as empty text, and both labels are hidden.
            bar.subtitleLabel.text = line ?: ""
            bar.subtitleLabel.visibility = if (empty) View.GONE else View.VISIBLE
            // Shown together with the weather line, hidden when there is none.
            bar.titleLabel.visibility = if (empty) View.GONE else View.VISIBLE
            fitDateLine()
        }

        put(HomeWeather.cached(this))
        lifecycleScope.launch {
            // A failed load (null) keeps the cached line rather than blanking it.
            HomeWeather.load(this@FaceWallActivity)?.let { put(it) }
        }
    }

    /**
     * Restart the screen-saver timer, and keep the screen lit only while the saver is
     * enabled and the battery allows it.
     */
    private fun startSaverClock() {
        // Removing first keeps at most one pending saver callback, so it fires three minutes after
        // the last touch rather than after the first.
        idleHandler.removeCallbacks(showSaver)

        val wanted = ScreenSaver.enabled(this)
        if (wanted && ScreenSaver.batteryAllowsScreenOn(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // When the saver is disabled nothing is posted, and the earlier callback has already been
        // removed.
        if (wanted) {
            idleHandler.postDelayed(showSaver, SCREEN_SAVER_DELAY_MS)
        }
    }

    /** The colour for text drawn directly on the theme background. */
    private fun strongColor(): Int = if (colors.isDark) colors.accent else colors.muted

    /**
     * Whether the touch landed on the close mark rather than on the field itself.
     *
     * Drawables are not views, so the mark's area is worked out from the field's end
     * padding, the drawable's width and a small touch slop.
     */
    private fun touchedSearchClose(search: EditText, event: MotionEvent): Boolean {
        // Index 2 of the relative drawables is the end slot, which is the only one
        // [showSearchClose] leaves empty when the field is idle, so no mark there means the touch
        // cannot have hit it.
        val mark = search.compoundDrawablesRelative[2] ?: return false
        val reach = mark.bounds.width() + search.paddingEnd +
            (SEARCH_CLOSE_SLOP_DP * resources.displayMetrics.density).toInt()
        val rightToLeft = search.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // The end side is the left edge in right-to-left layouts, so reach is measured from x = 0;
        // otherwise it is measured back from the right edge. For example, width 600, mark 24, end
        // padding 16 and slop 32 at density 2.0 give reach 72, so x ≥ 528 counts.
        return if (rightToLeft) event.x <= reach else event.x >= search.width - reach
    }

    /** Show which page is showing out of how many there are. */
    private fun updateDots(page: Int) {
        val total = binding.dotRow.childCount

        for (index in 0 until total) {
            binding.dotRow.getChildAt(index).setBackgroundResource(
                if (index == page) R.drawable.bg_dot_active else R.drawable.bg_dot,
            )
        }

        // With a single page no position is announced.
        if (total > 1) {
            binding.dotRow.contentDescription =
                getString(R.string.area_image_pager, page + 1, total)
        }
    }

    /**
     * This sees every touch before any child view does, so even touches a view consumes restart
     * both timers.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch restarts the screen-saver timer.
        startSaverClock()

        // A touch can arrive before the binding is set, and reading an unset lateinit would throw.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && ::binding.isInitialized) {
            val searchField: View = binding.views.searchField
            // A press outside the focused search field closes the keyboard.
            if (searchField.hasFocus() && isOutside(searchField, ev)) {
                closeSearchKeyboard()
            }
        }

        // Away from the call mode, every touch restarts the timer that returns to it.
        if (mode != Mode.CALL) {
            // Same pattern: only one pending return, one minute after the last touch.
            idleHandler.removeCallbacks(revertToCall)
            idleHandler.postDelayed(revertToCall, QUIET_RETURN_MS)
        }

        return super.dispatchTouchEvent(ev)
    }

    private companion object {
        /**
         * One minute without a touch outside the call mode returns to it.
         */
        private const val QUIET_RETURN_MS = 60_000L

        /** Three minutes of an undisturbed home screen before the screen saver comes on. */
        private const val SCREEN_SAVER_DELAY_MS = 3 * 60_000L

        private const val FRONT_ROW_ICON_DP = 40

        private const val FRONT_ROW_GAP_DP = 6

        /** Extra touch room around the search field's close mark. */
        private const val SEARCH_CLOSE_SLOP_DP = 16
    }
}
