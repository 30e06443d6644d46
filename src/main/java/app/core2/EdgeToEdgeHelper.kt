package app.core2

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Lets a screen draw behind the system bars and pads its top and bottom views clear of them.
 * Each view keeps its own padding; the insets of the chosen sides are added to it.
 */
object EdgeToEdgeHelper {

    @JvmStatic
    fun setupEdgeToEdge(activity: ComponentActivity) = activity.enableEdgeToEdge()

    /** Pads [view] by the system-bar insets, on top of its own padding plus [extraDp]. */
    @JvmStatic
    @JvmOverloads
    fun applyInsetsPaddingDefaults(view: View, top: Boolean, bottom: Boolean, horizontal: Boolean, extraDp: Int = 0) {
        val extra = (extraDp * view.resources.displayMetrics.density).toInt()
        view.setPadding(view.paddingLeft + extra, view.paddingTop + extra, view.paddingRight + extra, view.paddingBottom + extra)
        applyEdgeInsets(view, top, bottom, horizontal, false)
    }

    @JvmStatic
    fun applyInsets(view: View, top: Boolean, bottom: Boolean, horizontal: Boolean) =
        applyEdgeInsets(view, top, bottom, horizontal, false)

    /** As [applyInsets]; with [ime] the bottom also moves up above the keyboard. */
    @JvmStatic
    fun applyEdgeInsets(view: View, top: Boolean, bottom: Boolean, horizontal: Boolean, ime: Boolean) {
        val left = view.paddingLeft; val right = view.paddingRight
        val start = view.paddingTop; val end = view.paddingBottom
        val types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or
            (if (ime) WindowInsetsCompat.Type.ime() else 0)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(types)
            v.setPadding(
                left + if (horizontal) bars.left else 0,
                start + if (top) bars.top else 0,
                right + if (horizontal) bars.right else 0,
                end + if (bottom) bars.bottom else 0,
            )
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
