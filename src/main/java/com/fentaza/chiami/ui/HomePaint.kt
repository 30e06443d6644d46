package com.fentaza.chiami.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import app.contacts.ThemeColors

/**
 * Home screen backgrounds, built in code from [ThemeColors] so the same
 * builders serve every palette.
 */
internal object HomePaint {

    /**
     * Converts dp to pixels, e.g. 1.5dp at density 2.0 is 3px.
     */
    private fun dp(context: Context, value: Float): Float =
        value * context.resources.displayMetrics.density

    private fun shape(context: Context, color: Int, strokeColor: Int,
                      strokeDp: Float, radiusDp: Float): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            // Stroke is drawn only for a positive width. Its pixel width is truncated but never
            // below 1, so 1dp at density 0.75 gives 0.75, which truncates to 0 and becomes 1px
            // instead of vanishing.
            if (strokeDp > 0f) setStroke(dp(context, strokeDp).toInt().coerceAtLeast(1), strokeColor)
            cornerRadius = dp(context, radiusDp)
        }

    // Fill of the plain cards, pills and the search field.
    private const val WHITE = 0xFFFFFFFF.toInt()

    /**
     * Shared by card, nameCard and selectedCard so switching between them keeps the same corner
     * shape.
     */
    private const val CARD_RADIUS_DP = 22f

    /** White card, outlined in the theme's border colour. */
    fun card(context: Context, c: ThemeColors): Drawable =
        shape(context, WHITE, c.border, 1.5f, CARD_RADIUS_DP)

    /**
     * The EXIT sign: a solid band in the theme accent, with a border only on
     * dark themes.
     */
    fun exitSign(context: Context, c: ThemeColors): Drawable {
        // A zero width makes shape() skip the stroke entirely on light themes.
        val edge = if (c.isDark) 1.5f else 0f
        return shape(context, c.accent, c.border, edge, 6f)
    }

    /** Mode buttons: the selected card when selected, the plain card otherwise. */
    fun modeButton(context: Context, c: ThemeColors): Drawable =
        StateListDrawable().apply {
            // The first matching state wins and an empty state set matches everything, so the
            // selected entry must come first or the plain card would always show.
            addState(intArrayOf(android.R.attr.state_selected), selectedCard(context, c))
            addState(intArrayOf(), card(context, c))
        }

    /** The name card: the theme's surface colour, outlined in its border colour. */
    fun nameCard(context: Context, c: ThemeColors): Drawable =
        shape(context, c.surface, c.border, 1.5f, CARD_RADIUS_DP)

    /** The panel: rounded top corners, square bottom corners. */
    fun panel(context: Context, c: ThemeColors): Drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(c.panel)
            val r = dp(context, 30f)
            // x/y radius pairs: top-left and top-right rounded, bottom-right and bottom-left square
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }

    /**
     * A 999dp radius exceeds half of any realistic height, so the ends draw fully round as a
     * capsule.
     */
    fun pill(context: Context, c: ThemeColors): Drawable =
        shape(context, WHITE, c.border, 1.5f, 999f)

    /** The search field: a white capsule with a thin border. */
    fun search(context: Context, c: ThemeColors): Drawable =
        shape(context, WHITE, c.border, 1f, 999f)

    /**
     * The selected mode button: surface fill with a thicker outline in the
     * highlight colour, or in the fallback border colour on dark themes.
     */
    fun selectedCard(context: Context, c: ThemeColors): Drawable =
        shape(context, c.surface,
            (c.highlight.takeUnless { c.isDark }) ?: c.fallbackBorder, 2.5f, CARD_RADIUS_DP)

    /** A palette swatch: a circle in the highlight colour, ringed in the panel colour. */
    fun swatch(context: Context, c: ThemeColors, sizeDp: Float = 28f): Drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(c.highlight)
            setStroke(dp(context, 3f).toInt(), c.panel)
            // Example: 28dp at density 3.0 is 84px. setSize gives the intrinsic size for
            // wrap-content views; setBounds lets the drawable be drawn directly without a view
            // sizing it.
            val px = dp(context, sizeDp).toInt()
            setSize(px, px)
            setBounds(0, 0, px, px)
        }

    /** The top buttons: an accent capsule, with a border only on dark themes. */
    fun topButton(context: Context, c: ThemeColors): Drawable =
        shape(context, c.accent, c.border, if (c.isDark) 1.5f else 0f, 999f)
}
