/*
 * Saves a downloaded sticker pack into the folder that StickerLibrary.loadSticker reads. Each item
 * is fetched, size-checked and written as its id plus ".png", and its stale cache entry is
 * dropped. The saved items are then listed in pack.json. isInside keeps every path within its
 * parent folder.
 */
package app.contacts

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/*
 * Downloads a sticker pack's images into its folder and writes the pack's
 * pack.json. Returns false, and removes the folder, when no sticker was saved.
 */
internal class StickerPackWriter(
    private val appContext: Context,
    private val pack: StickerPackConfig,
) {
    suspend fun write(): Boolean {
        val root = StickerLibrary.getStickerDir(appContext)
        val packDir = File(root, pack.packId)
        // The canonical path must lie strictly below the stickers folder. A packId of "..", or an
        // empty one that resolves to the folder itself, is refused.
        if (!isInside(packDir, root)) return false
        packDir.mkdirs()
        val jsonArray = JSONArray()
        // Items without an id, whose fetch gives null, or that fail a check below are skipped
        // silently, and the loop goes on.
        pack.items.filterIsInstance<StickerItemConfig>().forEach { item ->
            val stickerId = item.id ?: return@forEach
            val bytes = AppHelpers.fetchUrlBytes(
                524288, item.url, "image/png") ?: return@forEach
            val dims = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, only the header is read to fill outWidth and outHeight;
            // bytes that do not decode leave them at zero or below.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, dims)
            // Only images up to 1024 x 1024 are kept
            if (dims.outWidth <= 0 || dims.outHeight <= 0
                || dims.outWidth > 1024
                || dims.outHeight > 1024) {
                return@forEach
            }
            val out = File(packDir, "${stickerId}.png")
            if (!isInside(out, packDir)) return@forEach
            try {
                out.writeBytes(bytes)
                jsonArray.put(JSONObject().put("id", stickerId).put("kind", item.kind))
                // Evicting the cached drawable makes loadSticker decode the new file instead of
                // returning the old image.
                StickerLibrary.STICKER_CACHE.remove(
                    StickerLibrary.cacheKey(pack.packId, stickerId))
            } catch (ex: Exception) { Log.w("Nimbo/Stickers", "Could not save a sticker", ex) }
        }
        // deleteRecursively also removes any files already in the folder.
        if (jsonArray.length() == 0) { packDir.deleteRecursively(); return false }
        File(packDir, "pack.json").writeText(
            JSONObject()
                .put("name", pack.packName)
                .put("items", jsonArray)
                .toString())
        return true
    }

    private fun isInside(file: File, base: File): Boolean = runCatching {
        file.canonicalPath.startsWith(base.canonicalPath + File.separator)
    }.getOrDefault(false)
}
