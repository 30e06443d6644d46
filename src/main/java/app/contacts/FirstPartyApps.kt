package app.contacts

import app.core.LocalizedParser
import android.content.Intent
import com.fentaza.chiami.R
import com.fentaza.chiami.alarms.AlarmsActivity
import com.fentaza.chiami.ui.BaseActivity
import com.fentaza.chiami.ui.WebAppActivity

/**
 * First-party apps: the ones built into the app and the ones listed in the config's
 * "chiami_apps" section.
 */
object FirstPartyApps {

    /** First-party apps built into the app. */
    val builtInApps: List<FreeFentaZa> = listOf(
        FreeFentaZa("solitaire", "♠️", "https://nimbo.example/play/solitaire", R.string.first_party_solitaire),
        FreeFentaZa("chess", "♟️", "https://nimbo.example/play/chess", R.string.first_party_chess),
        FreeFentaZa("checkers", "🔴", "https://nimbo.example/play/checkers", R.string.first_party_checkers),
        FreeFentaZa("alarms", "⏰", "chiami://alarms", R.string.first_party_alarms),
    )

    /**
     * Opens the given first-party app: the alarms entry opens AlarmsActivity, any other URL
     * opens in WebAppActivity.
     */
    fun openApp(
        context: BaseActivity,
        url: String,
        label: String,
    ) {
        context.startActivity(
            if (url == "chiami://alarms") Intent(context, AlarmsActivity::class.java)
            else WebAppActivity.intent(context, url, label),
        )
    }

    /** Always de-duplicated by package name; featured flags are kept; https:// icons and pages only. */
    fun loadFirstPartyApps(context: BaseActivity): List<FentaZa> {
        val section = AppHelpers.loadConfig(context).optJSONArray("chiami_apps") ?: return emptyList()
        val apps = (0 until section.length()).mapNotNull { index ->
            val entry = section.optJSONObject(index) ?: return@mapNotNull null
            val packageName = entry.optString("package").trim()
            // Skip malformed package names and entries pointing back at this app.
            if (packageName.isEmpty() || !AppHelpers.isPackageName(packageName) || packageName == context.packageName) {
                return@mapNotNull null
            }
            val name = LocalizedParser.from(entry.opt("name")).resolve().trim()
            // Unlike kids' games, an entry with no resolvable name is dropped rather than falling
            // back to its package name.
            if (name.isEmpty()) return@mapNotNull null
            val note = LocalizedParser.from(entry.opt("note")).resolve().trim()
            val iconUrl = entry.optString("icon_url").trim().takeIf { it.startsWith("https://") }
                ?: entry.optString("icon").trim().takeIf { it.startsWith("https://") }
            val pageUrl = entry.optString("page_url").trim().takeIf { it.startsWith("https://") }
            val category = entry.optString("category").trim()
            // A missing "featured" flag reads as false.
            val featured = entry.optBoolean("featured", false)
            FentaZa(
                packageName = packageName,
                name = name,
                note = note,
                iconUrl = iconUrl,
                pageUrl = pageUrl,
                category = category,
                featured = featured,
            )
        }
        // When package names repeat, the first entry in config order is kept.
        return apps.distinctBy { it.packageName }
    }
}
