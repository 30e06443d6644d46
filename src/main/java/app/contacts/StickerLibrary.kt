/*
 * Looks up sticker drawables by string id from two sources: a fixed table of built-in stickers and
 * PNG files from downloaded packs under the app's stickers folder. loadSticker checks the built-in
 * map first. For "p:" ids it then validates the pack and item names, decodes the file and keeps
 * the drawable in STICKER_CACHE. StickerPackWriter writes the files these ids point to and evicts
 * their cache entries, and cacheKey builds the same "p:" form that loadSticker parses.
 */
package app.contacts

import androidx.appcompat.content.res.AppCompatResources
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.fentaza.chiami.R
import java.io.File
import java.util.regex.Pattern

/**
 * The animal and icon entries pass no numbers after the kind, unlike the sticker entries.
 */
object StickerLibrary {
    /* The built-in stickers, with ids starting with "b:". */
    val ALL_STICKERS: List<StickerDef> = listOf(
        StickerDef("b:moustache_curly", R.drawable.ic_fg_moustache_curly, StickerKind.STICKER, 0.50f, 0.680f, 0.500f),
        StickerDef("b:moustache_bushy", R.drawable.ic_fg_moustache_bushy, StickerKind.STICKER, 0.50f, 0.680f, 0.450f),
        StickerDef("b:moustache_thin", R.drawable.ic_fg_moustache_thin, StickerKind.STICKER, 0.50f, 0.660f, 0.450f),
        StickerDef("b:hair_curly", R.drawable.ic_fg_hair_curly, StickerKind.STICKER, 0.50f, 0.200f, 0.900f),
        StickerDef("b:hair_long", R.drawable.ic_fg_hair_long, StickerKind.STICKER, 0.50f, 0.450f, 1.000f),
        StickerDef("b:hair_bow", R.drawable.ic_fg_hair_bow, StickerKind.STICKER, 0.70f, 0.150f, 0.400f),
        StickerDef("b:crown", R.drawable.ic_fg_crown, StickerKind.STICKER, 0.50f, 0.120f, 0.550f),
        StickerDef("b:party_hat", R.drawable.ic_fg_party_hat, StickerKind.STICKER, 0.50f, 0.100f, 0.400f),
        StickerDef("b:glasses", R.drawable.ic_fg_glasses, StickerKind.STICKER, 0.50f, 0.420f, 0.700f),
        StickerDef("b:clown_nose", R.drawable.ic_fg_clown_nose, StickerKind.STICKER, 0.50f, 0.550f, 0.180f),
        StickerDef("b:ff_glasses", R.drawable.ic_fg_glasses_thick, StickerKind.STICKER, 0.50f, 0.420f, 0.700f),
        StickerDef("b:ff_moustache", R.drawable.ic_fg_moustache_walrus, StickerKind.STICKER, 0.50f, 0.680f, 0.500f),
        StickerDef("b:ff_clown_nose", R.drawable.ic_fg_clown_nose_red, StickerKind.STICKER, 0.50f, 0.560f, 0.200f),
        StickerDef("b:ff_crown", R.drawable.ic_fg_crown_gold, StickerKind.STICKER, 0.50f, 0.120f, 0.550f),
        StickerDef("b:ff_bunny_ears", R.drawable.ic_fg_bunny_ears, StickerKind.STICKER, 0.50f, 0.120f, 0.600f),
        StickerDef("b:ff_pirate_patch", R.drawable.ic_fg_pirate_patch, StickerKind.STICKER, 0.60f, 0.420f, 0.550f),
        StickerDef("b:animal_dog", R.drawable.ic_animal_dog, StickerKind.ANIMAL),
        StickerDef("b:animal_cat", R.drawable.ic_animal_cat, StickerKind.ANIMAL),
        StickerDef("b:animal_bear", R.drawable.ic_animal_bear, StickerKind.ANIMAL),
        StickerDef("b:animal_rabbit", R.drawable.ic_animal_rabbit, StickerKind.ANIMAL),
        StickerDef("b:animal_lion", R.drawable.ic_animal_lion, StickerKind.ANIMAL),
        StickerDef("b:animal_panda", R.drawable.ic_animal_panda, StickerKind.ANIMAL),
        StickerDef("b:animal_pig", R.drawable.ic_animal_pig, StickerKind.ANIMAL),
        StickerDef("b:animal_frog", R.drawable.ic_animal_frog, StickerKind.ANIMAL),
        StickerDef("b:icon_smile", R.drawable.ic_icon_smile, StickerKind.ICON),
        StickerDef("b:icon_laugh", R.drawable.ic_icon_laugh, StickerKind.ICON),
        StickerDef("b:icon_cool", R.drawable.ic_icon_cool, StickerKind.ICON),
        StickerDef("b:icon_robot", R.drawable.ic_icon_robot, StickerKind.ICON),
        StickerDef("b:icon_alien", R.drawable.ic_icon_alien, StickerKind.ICON),
        StickerDef("b:icon_star", R.drawable.ic_icon_star, StickerKind.ICON),
    )

    /**
     * associateBy keeps the list order and, in the Kotlin standard library, builds a
     * LinkedHashMap, which the cast relies on. All ids are distinct, so no entry replaces another.
     */
    val STICKERS_BY_ID: LinkedHashMap<String, StickerDef> = ALL_STICKERS.associateBy { it.id } as LinkedHashMap<String, StickerDef>

    /**
     * Kind 0 makes BitmapCache count entries, so at most 40 downloaded drawables are held, with
     * the least recently used dropped first. Built-in stickers never go in it.
     */
    val STICKER_CACHE = BitmapCache(40, 0)

    /*
     * Both sticker sources: built-in ids ("b:*") load by resource id,
     * downloaded stickers ("p:pack/item") load from their PNG in the
     * pack folder. Unknown or missing ids give null.
     */
    fun loadSticker(context: Context, id: String): Drawable? {
        // Built-in ids resolve straight from resources on every call, without the cache.
        STICKERS_BY_ID[id]?.let { return AppCompatResources.getDrawable(context, it.nameRes) }
        if (id.startsWith("p:")) {
            (STICKER_CACHE.get(id) as? Drawable)?.let { return it }
            // The id must split into exactly a pack name and an item name, each 1 to 40 lowercase
            // letters, digits or underscores. For example, "p:cats/happy_1" maps to
            // stickers/cats/happy_1.png, while an extra slash, a dot or any other character leaves
            // png null.
            val parts = id.removePrefix("p:").split('/')
            var png: File? = null
            if (parts.size == 2 && STICKER_PATH_SEGMENT.matcher(parts[0]).matches()
                && STICKER_PATH_SEGMENT.matcher(parts[1]).matches()) {
                png = File(File(getStickerDir(context), parts[0]), parts[1] + ".png")
            }
            val file = png
            // An invalid id and a missing file both give null.
            if (file == null || !file.exists()) return null
            // An inSampleSize of 1 decodes at full size; StickerPackWriter keeps only images up to
            // 1024 pixels per side.
            val o = BitmapFactory.Options().apply { inSampleSize = 1 }
            // decodeFile returns null for data it cannot decode, and a thrown exception is turned
            // into null as well.
            val bitmap = try {
                BitmapFactory.decodeFile(file.absolutePath, o)
            } catch (_: Exception) { null }
            // Only successful decodes are cached, so a file that failed is tried again on the next
            // call.
            if (bitmap != null) {
                val d = BitmapDrawable(context.resources, bitmap)
                STICKER_CACHE.put(id, d)
                return d
            }
        }
        // Reached by unknown ids without the "p:" prefix and by "p:" files that fail to decode.
        return null
    }

    /* Allowed pack and sticker names in a "p:" id */
    private val STICKER_PATH_SEGMENT = Pattern.compile("[a-z0-9_]{1,40}")

    /* Id, and cache key, of a sticker from a downloaded pack */
    fun cacheKey(packId: String, stickerId: String) = "p:$packId/$stickerId"

    /* Folder holding the downloaded sticker packs */
    fun getStickerDir(context: Context) : File { File(context.filesDir, "stickers").let { return it } }
}
