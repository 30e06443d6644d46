/*
 * Reads a face look from the JSON object that FaceStore.saveFaces writes. Missing, unknown or
 * out-of-range values are replaced with defaults, so a damaged entry still yields a usable
 * FaceLook.
 */
package app.core

import app.contacts.Decor
import app.contacts.FaceLook
import app.contacts.FrameShape
import app.contacts.PlacedSticker
import org.json.JSONObject

object LookParser {
    fun parseLook(json: JSONObject?): FaceLook {
        if (json == null) return FaceLook.DEFAULT
        val stickers = ArrayList<PlacedSticker>()
        json.optJSONArray("stickers")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Entries that are not objects or have a blank id are skipped and do not count
                // toward the limit.
                val o = arr.optJSONObject(i) ?: continue
                val id = o.optString("id").trim()
                if (id.isEmpty()) continue
                // Positions default to the centre, 0.5, and are clamped to 0..1; scale defaults to
                // 0.4 and is clamped to 0.1..1.5, so s = 3 becomes 1.5.
                stickers.add(
                    PlacedSticker(
                        id = id,
                        x = (o.optDouble("x", 0.5).toFloat()).coerceIn(0f, 1f),
                        y = (o.optDouble("y", 0.5).toFloat()).coerceIn(0f, 1f),
                        scale = (o.optDouble("s", 0.4).toFloat()).coerceIn(0.1f, 1.5f),
                    ),
                )
                // At most 12 stickers are kept.
                if (stickers.size >= 12) break
            }
        }
        // Width defaults to -1 and is clamped to -1..16, so 20 becomes 16; an unknown shape or
        // decor name falls back to SQUARE or NONE.
        return FaceLook(
            frameColor = json.optInt("color", 0),
            frameShape = FrameShape.values().firstOrNull {
                it.name == json.optString("shape")
            } ?: FrameShape.SQUARE,
            frameWidthDp = json.optInt("width", -1)
                .coerceIn(-1, 16),
            decor = Decor.values().firstOrNull {
                it.name == json.optString("decor")
            } ?: Decor.NONE,
            replacement = json.optString("replace").trim().ifEmpty { null },
            funnyPath = json.optString("funny").trim().ifEmpty { null },
            stickers = stickers,
        )
    }
}
