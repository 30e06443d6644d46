package app.contacts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.location.Location
import android.location.LocationManager
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Shared helpers: the stored remote config and what is read from it, plain HTTPS downloads,
 * photo handling for imported faces, face landmarks and a quick location fix.
 */
object AppHelpers {

    /** The config last read or downloaded; RemoteConfigFetch replaces it after a download. */
    @JvmField
    @Volatile
    var cachedConfig: JSONObject? = null

    /** The sponsors from the config, and the app each bin's sponsor picked. */
    class Sponsors(@JvmField val sponsors: List<Sponsor>, @JvmField val byBin: Map<String, SponsoredApp>)

    /** The stored config (`filesDir/chiami_config.json`); an empty object when there is none. */
    @JvmStatic
    fun loadConfig(context: Context): JSONObject {
        cachedConfig?.let { return it }
        val file = File(context.applicationContext.filesDir, "chiami_config.json")
        val config = try {
            if (file.exists()) JSONObject(file.readText()) else JSONObject()
        } catch (e: Exception) {
            Log.w("Chiami/Config", "Stored settings are not readable", e)
            JSONObject()
        }
        cachedConfig = config
        return config
    }

    /**
     * The config's "sponsors" (name, note, phone; entries without a name or phone are skipped)
     * and "sponsored_apps" (bin id to package, name, note).
     */
    @JvmStatic
    fun getSponsors(context: Context): Sponsors {
        val config = loadConfig(context)
        val list = ArrayList<Sponsor>()
        val array = config.optJSONArray("sponsors")
        if (array != null) {
            for (i in 0 until array.length()) {
                val o = array.optJSONObject(i) ?: continue
                val name = o.optString("name").trim()
                val phone = o.optString("phone").trim()
                if (name.isEmpty() || phone.isEmpty()) continue
                list.add(Sponsor(name, o.optString("note").trim().ifEmpty { null }, phone))
            }
        }
        val byBin = LinkedHashMap<String, SponsoredApp>()
        val bins = config.optJSONObject("sponsored_apps")
        if (bins != null) {
            for (bin in bins.keys()) {
                val o = bins.optJSONObject(bin) ?: continue
                val pkg = o.optString("package").trim()
                if (!isPackageName(pkg)) continue
                byBin[bin] = SponsoredApp(pkg, o.optString("name").trim().ifEmpty { null }, o.optString("note").trim().ifEmpty { null })
            }
        }
        return Sponsors(list, byBin)
    }

    /** A favourite saved as JSON (package, activity, label); null when a part is missing. */
    @JvmStatic
    fun parseAppEntry(json: JSONObject?): LaunchableApp? {
        if (json == null) return null
        val pkg = json.optString("package").trim()
        val activity = json.optString("activity").trim()
        if (pkg.isEmpty() || activity.isEmpty()) return null
        return LaunchableApp(pkg, activity, json.optString("label").trim())
    }

    /** Whether [name] has the form of an Android package name, such as "com.example.app". */
    @JvmStatic
    fun isPackageName(name: String): Boolean =
        name.matches(Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+"))

    /**
     * The body of an HTTPS GET of [url], asking for [accept]. Null for a missing or non-https
     * URL, an error status, a body over [maxBytes], or any failure.
     */
    @JvmStatic
    fun fetchUrlBytes(maxBytes: Int, url: String?, accept: String): ByteArray? {
        if (url == null || !url.startsWith("https://")) return null
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", accept)
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { input ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    if (out.size() + n > maxBytes) return null
                    out.write(buffer, 0, n)
                }
                out.toByteArray()
            }
        } catch (e: Exception) {
            Log.w("Chiami/Net", "Download failed: $url", e)
            null
        } finally {
            connection?.disconnect()
        }
    }

    /** Opens [uri] for reading; null when it cannot be opened. */
    @JvmStatic
    fun openUriStream(context: Context, uri: Uri): InputStream? =
        try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            Log.w("Chiami/PhotoStore", "Could not open $uri", e)
            null
        }

    /** [bitmap] turned upright by the EXIF orientation of [uri]; the same bitmap when upright. */
    @JvmStatic
    fun rotateByExif(context: Context, uri: Uri, bitmap: Bitmap): Bitmap {
        val orientation = try {
            openUriStream(context, uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.postScale(-1f, 1f) }
            else -> return bitmap
        }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }

    /** The folder of imported face photos, `filesDir/faces`. */
    @JvmStatic
    fun getFacesDir(context: Context): File =
        File(context.applicationContext.filesDir, "faces").apply { mkdirs() }

    /**
     * Keeps the uncropped photo of a contact as `faces_original/orig_<contactId>.jpg` (where
     * FaceStore keeps originals), replacing the one saved before, so a face can be cropped again
     * later. A failure is only logged.
     */
    @JvmStatic
    fun saveOriginalPhoto(context: Context, contactId: Long, bitmap: Bitmap) {
        try {
            FileOutputStream(File(File(context.applicationContext.filesDir, "faces_original").apply { mkdirs() }, "orig_$contactId.jpg")).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
        } catch (e: Exception) {
            Log.w("Chiami/PhotoStore", "Could not keep the original photo", e)
        }
    }

    /** The centred square of [bitmap]; the same bitmap when it is already square. */
    @JvmStatic
    fun centerCropSquare(bitmap: Bitmap): Bitmap {
        val side = minOf(bitmap.width, bitmap.height)
        if (bitmap.width == bitmap.height) return bitmap
        return Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    }

    /**
     * The landmarks of the most prominent face in [bitmap], as fractions of its width and height,
     * found by the platform's face detector on a background thread; null when no face is found.
     * The detector gives the eyes' midpoint and spacing; the nose, mouth, cheeks and face box are
     * placed from them in the usual proportions of a face.
     */
    suspend fun detectFaceLandmarks(bitmap: Bitmap?): FaceFeatures? {
        if (bitmap == null) return null
        return withContext(Dispatchers.Default) {
            try {
                // The detector needs an even width and RGB_565 pixels; a smaller copy is faster.
                val scale = minOf(1f, 640f / maxOf(bitmap.width, bitmap.height))
                val w = ((bitmap.width * scale).toInt() / 2 * 2).coerceAtLeast(2)
                val h = (bitmap.height * scale).toInt().coerceAtLeast(1)
                val small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.RGB_565, false)
                val faces = arrayOfNulls<android.media.FaceDetector.Face>(1)
                val found = android.media.FaceDetector(w, h, 1).findFaces(small, faces)
                small.recycle()
                val face = faces[0]
                if (found < 1 || face == null) return@withContext null
                val mid = PointF().also { face.getMidPoint(it) }
                val eye = face.eyesDistance()
                // Eye spacing as a fraction of the width (ex) and of the height (ey).
                val cx = mid.x / w
                val cy = mid.y / h
                val ex = eye / w
                val ey = eye / h
                FaceFeatures(
                    true,
                    (cx - 1.1f * ex).coerceAtLeast(0f), (cy - 1.0f * ey).coerceAtLeast(0f),
                    (cx + 1.1f * ex).coerceAtMost(1f), (cy + 1.6f * ey).coerceAtMost(1f),
                    PointF(cx - 0.5f * ex, cy), PointF(cx + 0.5f * ex, cy),
                    PointF(cx, cy + 0.5f * ey), PointF(cx, cy + 1.0f * ey), 0.9f * ex,
                    PointF(cx - 0.75f * ex, cy + 0.6f * ey), PointF(cx + 0.75f * ex, cy + 0.6f * ey),
                    0f,
                )
            } catch (e: Exception) {
                Log.w("Chiami/Faces", "Face detection failed", e)
                null
            }
        }
    }

    /** A fresh location fix, or null when none arrives within [timeoutMs] or there is no service. */
    suspend fun findBestLocation(context: Context?, timeoutMs: Long): Location? {
        if (context == null) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return withTimeoutOrNull(timeoutMs) {
            withContext(Dispatchers.Main) { requestLocation(context, manager) }
        }
    }
}
