package com.fentaza.chiami.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.HealthReadingsActivity
import app.contacts.HealthSummary
import app.contacts.MarketItem

/**
 * One calm read-only line of health readings.
 *
 *  - single line, ellipsized
 *  - numbers only
 *  - tapping opens the full reading list
 *
 * Hidden until [bind] gets readings to show; see [HealthRow].
 */
class HealthRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val line = TextView(context).apply {
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_caption))
        setTextColor(ContextCompat.getColor(context, R.color.text_gray_dark))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /** Builds one tappable label; the whole line opens the reading list. */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A button-height minimum keeps the whole line an adequate tap target.
        minimumHeight = resources.getDimensionPixelSize(R.dimen.button_height)
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
        isFocusable = true
        contentDescription = context.getString(R.string.health_row_opens_readings)
        setOnClickListener {
            // The new-task flag lets this start from a non-Activity context, which would otherwise
            // throw.
            context.startActivity(
                Intent(context, HealthReadingsActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        // The row is hidden until bind receives items, so it takes no space.
        visibility = GONE
    }

    /**
     * Renders up to [MAX] readings joined by a three-space gutter; the line
     * hides entirely when there is nothing to show.
     *
     * @param items segments to display; see [HealthRow]
     */
    fun bind(items: List<MarketItem>) {
        if (items.isEmpty()) {
            visibility = GONE
            return
        }
        val neutral = ContextCompat.getColor(context, R.color.text_gray_dark)
        val muted = ContextCompat.getColor(context, R.color.text_gray)
        val text = SpannableStringBuilder()
        // Extra items are dropped; five items show the first three with two gutters.
        items.take(MAX).forEachIndexed { index, item ->
            if (index > 0) text.append("   ")
            val start = text.length
            text.append(item.shortLabel).append(' ')
            val valueStart = text.length
            text.append(item.shortValue ?: "\u2014")
            // Only the value or its dash is bold; the trend and time are appended afterwards and
            // stay regular weight.
            text.setSpan(StyleSpan(Typeface.BOLD), valueStart, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            item.trend?.let { text.append(' ').append(it) }
            // Non-telehealth readings also show how long ago they were recorded.
            if (!item.type.isTelehealth) {
                HealthSummary.timeSince(context, item.timestamp, true)?.let {
                    text.append(" \u00b7 ").append(it)
                }
            }
            // A reading without a value shows a dash and is muted like a stale one.
            val stale = item.stale || item.shortValue == null
            // The color covers label through time for this segment only, so the three-space gutter
            // stays unstyled.
            text.setSpan(
                ForegroundColorSpan(if (stale) muted else neutral),
                start,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        line.text = text
        visibility = VISIBLE
    }

    private companion object {
        /** Most segments the row shows. */
        const val MAX = 3
    }
}
