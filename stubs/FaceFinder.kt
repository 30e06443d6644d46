// Stand-in: the phone's face detector. android.media.FaceDetector finds faces in native code that
// a JVM run does not have, so this Robolectric shadow of it (registered for every test and the start
// harness in src/test/resources/robolectric.properties) finds one face from the picture itself: the
// box of its skin-coloured pixels. Like the platform's, it reports the midpoint between the eyes and
// their distance; a face is taken to be about 2.2 eye distances wide, with the eyes two fifths down.
package stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(FaceDetector::class)
class FaceFinder {
    @RealObject
    private lateinit var real: FaceDetector

    @Implementation
    fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int {
        val w = bitmap.width
        val h = bitmap.height
        val rows = IntArray(h)
        val cols = IntArray(w)
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        for (y in 0 until h) for (x in 0 until w) {
            if (skin(pixels[y * w + x])) { rows[y]++; cols[x]++ }
        }
        // Fewer than one pixel in fifty of skin is no face; rows and columns with only a few
        // skin pixels (hands, specks) are left outside the box.
        if (rows.sum() * 50 < w * h) return 0
        val rowMax = rows.max()
        val colMax = cols.max()
        val top = rows.indexOfFirst { it * 10 >= rowMax }
        val bottom = rows.indexOfLast { it * 10 >= rowMax }
        val left = cols.indexOfFirst { it * 10 >= colMax }
        val right = cols.indexOfLast { it * 10 >= colMax }
        val eyes = minOf((right - left + 1) / 2.2f, (bottom - top + 1) / 2.6f)
        val face = ReflectionHelpers.callConstructor(
            FaceDetector.Face::class.java, ClassParameter.from(FaceDetector::class.java, real),
        )
        ReflectionHelpers.setField(face, "mConfidence", 0.5f)
        ReflectionHelpers.setField(face, "mMidPointX", (left + right) / 2f)
        ReflectionHelpers.setField(face, "mMidPointY", top + (bottom - top) * 0.4f)
        ReflectionHelpers.setField(face, "mEyesDist", eyes)
        faces[0] = face
        return 1
    }

    /** A common rule for skin in RGB: reddish, neither too dark nor grey. */
    private fun skin(p: Int): Boolean {
        val r = Color.red(p)
        val g = Color.green(p)
        val b = Color.blue(p)
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - minOf(g, b) > 15 && r - g > 15
    }
}
