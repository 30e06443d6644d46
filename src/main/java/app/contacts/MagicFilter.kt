package app.contacts

import android.graphics.Bitmap
import android.graphics.Color

/** The magic filters of the funny-face studio, each redrawing the whole picture. */
enum class MagicFilter {
    NONE, CARTOON, COMIC, RAINBOW, ALIEN, OLD_PHOTO;

    /**
     * A new bitmap with this filter applied to [src]; [src] itself for NONE. Large pictures may
     * throw OutOfMemoryError, which the caller handles.
     */
    fun filter(src: Bitmap): Bitmap {
        if (this == NONE) return src
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        val hsv = FloatArray(3)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val i = y * w + x
                val p = pixels[i]
                val a = Color.alpha(p)
                val r = Color.red(p)
                val g = Color.green(p)
                val b = Color.blue(p)
                out[i] = when (this) {
                    // Flat colour areas: fewer shades, stronger colours, dark outlines at edges.
                    CARTOON -> {
                        Color.colorToHSV(p, hsv)
                        hsv[1] = (hsv[1] * 1.4f).coerceAtMost(1f)
                        hsv[2] = (Math.round(hsv[2] * 5f) / 5f).coerceIn(0.1f, 1f)
                        if (edge(pixels, w, h, x, y) > 90) Color.argb(a, 20, 20, 20) else Color.HSVToColor(a, hsv)
                    }
                    // Black ink, white paper and one bright tint for the mid tones.
                    COMIC -> {
                        val l = luma(r, g, b)
                        when {
                            edge(pixels, w, h, x, y) > 70 || l < 60 -> Color.argb(a, 0, 0, 0)
                            l > 190 -> Color.argb(a, 255, 255, 255)
                            else -> Color.argb(a, 255, 214, 0)
                        }
                    }
                    // The hue runs through the rainbow from top to bottom.
                    RAINBOW -> {
                        Color.colorToHSV(p, hsv)
                        hsv[0] = (y * 360f / h + hsv[0] * 0.2f) % 360f
                        hsv[1] = maxOf(hsv[1], 0.6f)
                        Color.HSVToColor(a, hsv)
                    }
                    // Green skin: the channels swap places.
                    ALIEN -> Color.argb(a, b, r, g)
                    // Sepia, fading toward the corners.
                    OLD_PHOTO -> {
                        val dx = x - w / 2f
                        val dy = y - h / 2f
                        val fade = 1f - 0.45f * ((dx * dx + dy * dy) / (w * w / 4f + h * h / 4f))
                        val sr = (r * 0.393f + g * 0.769f + b * 0.189f) * fade
                        val sg = (r * 0.349f + g * 0.686f + b * 0.168f) * fade
                        val sb = (r * 0.272f + g * 0.534f + b * 0.131f) * fade
                        Color.argb(a, sr.toInt().coerceIn(0, 255), sg.toInt().coerceIn(0, 255), sb.toInt().coerceIn(0, 255))
                    }
                    NONE -> p
                }
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun luma(r: Int, g: Int, b: Int): Int = (r * 299 + g * 587 + b * 114) / 1000

    /** How sharply the brightness changes at (x, y), from its right and lower neighbours. */
    private fun edge(pixels: IntArray, w: Int, h: Int, x: Int, y: Int): Int {
        fun l(px: Int, py: Int): Int {
            val p = pixels[py.coerceAtMost(h - 1) * w + px.coerceAtMost(w - 1)]
            return luma(Color.red(p), Color.green(p), Color.blue(p))
        }
        val c = l(x, y)
        return Math.abs(c - l(x + 1, y)) + Math.abs(c - l(x, y + 1))
    }
}
