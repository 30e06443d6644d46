package app.contacts

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The home screen palettes. Every value is a colour (ARGB), not a resource id: the home screen
 * paints its cards, pills and text straight from these.
 */
enum class ThemeColors(
    val background: Int,
    val surface: Int,
    val panel: Int,
    val accent: Int,
    val text: Int,
    val highlight: Int,
    val alert: Int,
    val isDark: Boolean = false,
) {
    LIGHT_BLUE(0xFFE8F1FB.toInt(), 0xFFF5F9FE.toInt(), 0xFFD6E6F7.toInt(), 0xFF1C5FA8.toInt(), 0xFF17212B.toInt(), 0xFF3D8BD9.toInt(), 0xFFC62828.toInt()),
    BRIGHT_BLUE(0xFFD9ECFF.toInt(), 0xFFEFF7FF.toInt(), 0xFFB9DCFF.toInt(), 0xFF0062D1.toInt(), 0xFF0B1E33.toInt(), 0xFFFFB300.toInt(), 0xFFD50000.toInt()),
    BRIGHT_PINK(0xFFFFE3F0.toInt(), 0xFFFFF2F8.toInt(), 0xFFFFC6DF.toInt(), 0xFFC2185B.toInt(), 0xFF2E0F1D.toInt(), 0xFF7C4DFF.toInt(), 0xFFD50000.toInt());

    /** Text and icons drawn on the accent colour. */
    val onAccent: Int get() = 0xFFFFFFFF.toInt()
    /** Text and icons of the accent-filled top buttons and the exit sign. */
    val primary: Int get() = onAccent
    val hint: Int get() = blend(text, surface, 0.45f)
    val subtitle: Int get() = blend(text, surface, 0.3f)
    val tileText: Int get() = text
    val border: Int get() = blend(accent, surface, 0.6f)
    val fallbackBorder: Int get() = onAccent
    val ring: Int get() = accent
    val wall: Int get() = background
    val nameColor: Int get() = text
    val frame: Int get() = accent
    val gridBackground: Int get() = background
    val tint: Int get() = hint
    val muted: Int get() = blend(accent, text, 0.5f)

    fun isLight(): Boolean = !isDark

    companion object {
        /** A colour resource's value in this context's theme. */
        @JvmStatic
        fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

        /** Mixes [a] toward [b] by [t] (0 keeps a, 1 gives b), alpha included. */
        private fun blend(a: Int, b: Int, t: Float): Int {
            fun mix(shift: Int) = ((((a shr shift) and 0xFF) * (1 - t)) + (((b shr shift) and 0xFF) * t)).toInt() shl shift
            return mix(24) or mix(16) or mix(8) or mix(0)
        }
    }
}
