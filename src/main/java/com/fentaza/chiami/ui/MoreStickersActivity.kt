/*
 * Builds a screen that lists the sticker packs described in the app config, each with a button to
 * download or delete it. onCreate assembles a header and a scrollable list, then renders once from
 * the config already stored. A background RemoteConfigFetch.refresh runs afterwards, and the list
 * renders again only if it returns true. show() always rebuilds the whole list, so any change to
 * the busy set or to installed files is shown by calling it again. download() marks a pack busy,
 * runs StickerPackWriter.write off the main thread, then clears the mark, shows a toast and
 * renders again.
 */
package com.fentaza.chiami.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.contacts.ThemeColors
import com.fentaza.chiami.R
import app.contacts.AppHelpers
import app.contacts.RemoteConfigFetch
import app.contacts.StickerItemConfig
import app.contacts.StickerLibrary
import app.contacts.StickerPackWriter
import app.contacts.StickerPackConfig
import app.core.optTrimmedString
import app.core2.EdgeToEdgeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.DateParser
import app.core.LocalizedParser
import app.schedule.DateRanges
import java.io.File

/**
 * Full-screen "More stickers" catalogue. The packs come from the
 * `stickers.packs` block of the config.
 *
 * UI is built programmatically.
 */
class MoreStickersActivity : BaseActivity() {

    /**
     * Container that show() empties and refills. It is assigned in onCreate before the first
     * show() call, which depends on it.
     */
    private lateinit var list: LinearLayout
    /** Pack-ids with a download in flight. */
    private val busy = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Used only as the header's end padding. The other header sides use 8dp.
        val pad = dp(16)
        val header = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(dp(8), dp(8), pad, dp(8))
            addView(ImageButton(this@MoreStickersActivity).apply {
                setImageResource(R.drawable.ic_close)
                setBackgroundResource(R.drawable.circle_ripple)
                contentDescription = getString(R.string.content_desc_close)
                setPadding(dp(14), dp(14), dp(14), dp(14))
                setOnClickListener { finish() }
            }, LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.player_icon_size),
                resources.getDimensionPixelSize(R.dimen.player_icon_size)
            ))
            addView(TextView(this@MoreStickersActivity).apply {
                text = getString(R.string.stickers_browse_title)
                setTextAppearance(R.style.TextAppearance_App_TitleMedium)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                .apply { marginStart = dp(12) })
        }

        list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), 0, dp(20), dp(24))
        }
        // clipToPadding is false so rows scroll through the padding area instead of being cut off
        // at its edge.
        val scroll = ScrollView(this).apply { clipToPadding = false; addView(list) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ThemeColors.getColor(this@MoreStickersActivity, R.color.background))
            addView(header)
            addView(scroll, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            ))
        })
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(header, true, false, true, 16)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(scroll, false, true, true, 16)

        // Renders from the local config first, so the list is filled while the refresh is still
        // running.
        show()
        lifecycleScope.launch {
            // The refresh runs on the IO dispatcher. Because it is launched in lifecycleScope, it
            // is cancelled if the activity is destroyed first.
            if (withContext(Dispatchers.IO) { RemoteConfigFetch.refresh(this@MoreStickersActivity) }) {
                show()
            }
        }
    }

    private fun show() {
        // Required because show() runs many times. Without it, every refresh or button press would
        // append duplicate rows.
        list.removeAllViews()
        val cfg = AppHelpers.loadConfig(this)
        val stickers = cfg.optJSONObject("stickers")
        val packs = stickers?.optJSONArray("packs")
        // entries is null when the config has no "stickers" object or no "packs" array. Both null
        // and an empty list lead to the empty message below.
        val entries = if (stickers != null && packs != null) {
            buildList<StickerPackConfig> {
                for (i in 0 until packs.length()) {
                    val o = packs.optJSONObject(i) ?: continue
                    val id = o.optTrimmedString("id")
                    // A pack id must be 1 to 40 lowercase letters, digits or underscores. For
                    // example, "cats_2" passes, while "Cats", "" or a 41-character id skips the
                    // pack. The id later names a directory.
                    if (!id.matches(Regex("[a-z0-9_]{1,40}"))) continue
                    // Packs that fail the availability check are not listed.
                    if (!DateRanges.isCurrent(DateParser.parse(o))) continue
                    // Packs with no "items" array are skipped entirely.
                    val itemsArr = o.optJSONArray("items") ?: continue
                    val items = ArrayList<StickerItemConfig>().apply {
                        for (j in 0 until itemsArr.length()) {
                            val it = itemsArr.optJSONObject(j) ?: continue
                            val itemId = it.optTrimmedString("id")
                            val itemUrl = it.optTrimmedString("url")
                            if (!itemId.matches(Regex("[a-z0-9_]{1,40}")) || !itemUrl.startsWith("https://")) continue
                            // Any kind other than exactly "face", including a missing one, becomes
                            // "sticker".
                            val kind = if (it.optTrimmedString("kind") == "face") "face" else "sticker"
                            add(StickerItemConfig(itemId, itemUrl, kind))
                            // At most 60 items are kept per pack, and only accepted items count
                            // toward that limit. For example, a pack with 100 valid items keeps
                            // its first 60.
                            if (size == 60) break
                        }
                    }
                    // A pack whose items were all rejected is not listed.
                    if (items.isNotEmpty()) {
                        // The display name falls back to the pack id when the localized name
                        // resolves to blank.
                        add(StickerPackConfig(
                            id,
                            LocalizedParser.parse(o.opt("name")).resolve().ifBlank { id },
                            items
                        ))
                    }
                }
            }
        } else null

        if (entries.isNullOrEmpty()) {
            list.addView(TextView(this).apply {
                text = getString(R.string.stickers_browse_empty)
                setTextAppearance(R.style.TextAppearance_App_BodyMedium)
                gravity = android.view.Gravity.CENTER
                setPadding(0, dp(40), 0, 0)
            })
            return
        }

        for (entry in entries) addPack(entry)
    }

    private fun addPack(entry: StickerPackConfig) {
        val packId = entry.packId
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(0, dp(12), 0, dp(12))
            addView(LinearLayout(this@MoreStickersActivity).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(this@MoreStickersActivity).apply {
                    text = entry.packName
                    textSize = 18f
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ThemeColors.getColor(this@MoreStickersActivity, R.color.text_primary))
                })
                addView(TextView(this@MoreStickersActivity).apply {
                    text = resources.getQuantityString(
                        R.plurals.stickers_count, entry.items.size, entry.items.size
                    )
                    setTextAppearance(R.style.TextAppearance_App_BodyMedium)
                })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // A pack counts as installed when <sticker dir>/<packId>/pack.json exists. This is
            // checked once per render, so the click listener acts on that snapshot until show()
            // runs again.
            val installed = File(File(StickerLibrary.getStickerDir(this@MoreStickersActivity), packId), "pack.json").exists()
            addView(Button(this@MoreStickersActivity).apply {
                setText(
                    when {
                        // A busy pack shows the downloading label even if its files already exist,
                        // because the busy check comes first.
                        packId in busy -> R.string.stickers_browse_downloading
                        installed -> R.string.stickers_browse_delete
                        else -> R.string.stickers_browse_download
                    }
                )
                // Disabled while a download is in flight, so the same pack can't be downloaded
                // twice at once.
                isEnabled = packId !in busy
                setOnClickListener { onPackButtonClick(installed, entry) }
            })
        }
        list.addView(row)
        // A 1dp full-width divider after every pack row.
        list.addView(View(this).apply { setBackgroundColor(ThemeColors.getColor(this@MoreStickersActivity, R.color.outline_variant)) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)))
    }

    private fun onPackButtonClick(installed: Boolean, entry: StickerPackConfig) {
        val packId = entry.packId
        if (installed) {
            // Only a well-formed pack id is turned into a directory
            // under the sticker root before deleting it.
            if (packId.matches(Regex("[a-z0-9_]{1,40}"))) {
                // Removes the pack's whole directory, then clears the entire sticker
                // cache rather than only this pack's entries.
                File(StickerLibrary.getStickerDir(this@MoreStickersActivity), packId).deleteRecursively()
                StickerLibrary.STICKER_CACHE.evictAll()
            }
            // Re-renders so the button switches back to download once pack.json is
            // gone.
            show()
        } else {
            download(entry)
        }
    }

    private fun download(entry: StickerPackConfig) {
        val packId = entry.packId
        // The pack is marked busy and rendered before the launch, so the button is already
        // disabled when the download starts.
        busy.add(packId)
        show()
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                StickerPackWriter(this@MoreStickersActivity, entry).write()
            }
            // busy is cleared before the lifecycle check, so the mark is removed even when no UI
            // update follows.
            busy.remove(packId)
            // Skips the toast and re-render when the activity is finishing or already destroyed.
            if (isFinishing || isDestroyed) return@launch
            Toast.makeText(
                this@MoreStickersActivity,
                if (ok) R.string.stickers_browse_downloaded else R.string.stickers_browse_download_failed,
                Toast.LENGTH_LONG
            ).show()
            show()
        }
    }

    /**
     * Converts dp to pixels and truncates the result. For example, at density 2.625, dp(16) gives
     * 42 and dp(14) gives 36 (from 36.75).
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        // Handlers the Java dispatchers call; each runs the screen's own code for that action.
        @JvmStatic fun onCloseClick(a: MoreStickersActivity, view: View) = a.finish()
        @JvmStatic fun onPackButtonClick(installed: Boolean, a: MoreStickersActivity, entry: StickerPackConfig, view: View) =
            a.onPackButtonClick(installed, entry)
    }
}
