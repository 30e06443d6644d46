package app.contacts

import app.core.LocalizedParser
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log
import app.lock.PhoneLauncher
import com.fentaza.chiami.ui.BaseActivity
import com.fentaza.chiami.ui.FavouritesActivity
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers

/**
 * Helpers for the kids' safety screens: Family Link status, the daily time limit and the
 * usage-access timer.
 */
object KidsSafety {

    /** Selectable daily limits in minutes. */
    @JvmField val limitOptions = intArrayOf(0, 30, 60, 90, 120, 180)

    /**
     * Packages never allowed on a kids' account: browsers, video, social, messaging and mail
     * apps, app stores and the settings apps.
     */
    val restrictedPackages: Set<String> = "com.android.chrome,com.chrome.beta,com.chrome.dev,com.chrome.canary,com.google.android.googlequicksearchbox,com.google.android.apps.searchlite,com.sec.android.app.sbrowser,com.sec.android.app.sbrowser.beta,com.microsoft.emmx,com.microsoft.bing,com.brave.browser,com.duckduckgo.mobile.android,com.android.browser,com.mi.globalbrowser,com.huawei.browser,com.heytap.browser,com.vivo.browser,com.kiwibrowser.browser,com.UCMobile.intl,com.uc.browser.en,com.ucmobile.lite,com.yandex.browser,com.yandex.browser.lite,ru.yandex.searchplugin,com.cloudmosa.puffinFree,com.ecosia.android,org.torproject.torbrowser,com.vivaldi.browser,com.google.android.youtube,com.google.android.apps.youtube.kids,com.google.android.apps.youtube.music,com.facebook.katana,com.facebook.lite,com.instagram.android,com.instagram.barcelona,com.instagram.lite,com.zhiliaoapp.musically,com.ss.android.ugc.trill,com.zhiliaoapp.musically.go,com.snapchat.android,com.twitter.android,com.twitter.android.lite,com.reddit.frontpage,com.pinterest,com.discord,com.tumblr,tv.twitch.android.app,com.linkedin.android,com.vkontakte.android,com.bereal.ft,com.roblox.client.chat,com.whatsapp,com.whatsapp.w4b,org.telegram.messenger,org.telegram.messenger.web,org.telegram.plus,org.thoughtcrime.securesms,com.facebook.orca,com.facebook.mlite,com.viber.voip,jp.naver.line.android,com.kakao.talk,com.tencent.mm,com.skype.raider,com.microsoft.teams,com.google.android.gm,com.google.android.gm.lite,com.microsoft.office.outlook,com.yahoo.mobile.client.android.mail,com.samsung.android.email.provider,com.google.android.apps.messaging,com.samsung.android.messaging,com.google.android.talk,com.google.android.apps.tachyon,com.android.vending,com.sec.android.app.samsungapps,com.amazon.venezia,com.huawei.appmarket,com.xiaomi.market,com.xiaomi.mipicks,com.heytap.market,com.oppo.market,com.bbk.appstore,com.aurora.store,org.fdroid.fdroid,com.uptodown,com.apkpure.aegon,com.android.settings,com.samsung.android.settings"
        .split(',').toSet()

    /**
     * Package-name prefixes that mark a browser or a social media / messaging app of any variant.
     * Entries match case-insensitively at the start of the package name.
     */
    val restrictedPrefixes: List<String> = (
        "org.mozilla.,com.opera.,com.brave.,com.yandex.browser,com.uc.,com.UCMobile," +
        "com.facebook.,com.instagram.,com.snapchat.,com.twitter.,com.reddit.,com.pinterest," +
        "com.discord,com.zhiliaoapp.,com.ss.android.ugc.,com.whatsapp," +
        "org.telegram.,com.viber.,com.duckduckgo."
    ).split(',')

    /**
     * Words that mark a browser or a social media / messaging / video app. The package name is
     * split on '.' and '_' into words and the label on runs of anything that isn't a letter or
     * digit, so these only ever match whole words, never substrings.
     */
    val restrictedKeywords: Set<String> = setOf(
        "browser", "chrome", "firefox", "opera", "webview",
        "facebook", "instagram", "tiktok", "snapchat", "twitter", "reddit", "pinterest",
        "discord", "threads", "whatsapp", "telegram", "signal", "messenger", "viber",
        "gmail", "youtube",
    )

    /** Whether the parent allowed WhatsApp calls. */
    fun isWhatsAppCallsAllowed(context: Context): Boolean =
        context.applicationContext.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE)
            .getBoolean("allow_whatsapp_calls", false)

    /** Total foreground time of [packages] between [from] and [to], summed over the usage event stream. */
    fun foregroundTime(manager: UsageStatsManager, packages: Set<String>, from: Long, to: Long): Long {
        // A null event stream counts as no usage.
        val events = manager.queryEvents(from, to) ?: return 0L
        val openSince = HashMap<String, Long>()
        val seen = HashSet<String>()
        // One Event instance is refilled by getNextEvent on every pass instead of allocating one
        // per event.
        val event = UsageEvents.Event()
        var total = 0L
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            val pkg = event.packageName ?: continue
            if (pkg !in packages) continue
            when (event.eventType) {
                UsageEvents.Event.MOVE_TO_FOREGROUND -> {
                    // Only the earliest foreground timestamp is kept, so a repeated
                    // MOVE_TO_FOREGROUND without a background event in between doesn't restart the
                    // interval.
                    if (!openSince.containsKey(pkg)) openSince[pkg] = event.timeStamp
                    seen.add(pkg)
                }
                UsageEvents.Event.MOVE_TO_BACKGROUND -> {
                    // A first event that leaves the foreground means the app was already open at [from].
                    val start = openSince.remove(pkg) ?: if (pkg !in seen) from else null
                    // Start is null when the app was already seen but has no open interval, so a
                    // stray background event adds nothing.
                    if (start != null) {
                        // The clamp keeps out-of-order timestamps from lowering the total.
                        total += (event.timeStamp - start).coerceAtLeast(0L)
                    }
                    seen.add(pkg)
                }
            }
        }
        // Apps still in the foreground count until [to].
        for (start in openSince.values) {
            // Example: an app that came to the foreground 5 minutes before [to] adds 300000 ms.
            total += (to - start).coerceAtLeast(0L)
        }
        return total
    }

    /** Whether this app has been granted usage access. */
    fun hasUsageAccess(context: Context): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        val mode = try {
            // unsafeCheckOpNoThrow exists from API 29; older releases only have checkOpNoThrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manager.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(),
                    context.packageName,
                )
            } else {
                @Suppress("DEPRECATION")
                manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
            }
        } catch (e: Exception) {
            Log.w("Nimbo/KidsSafety", "Could not check usage access", e)
            // Any failure while checking is treated as no access.
            return false
        }
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_ERRORED both report no access.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Whether [packageName] may never be let into a kids' account: an empty name, a listed
     * package, a package starting with one of [restrictedPrefixes], or a word of the package name
     * or of [label] (when given) that is one of [restrictedKeywords]. This app itself is never
     * restricted.
     */
    fun isRestrictedPackage(packageName: String, label: String?): Boolean {
        val pkg = packageName.trim()
        // A blank name counts as restricted, so empty config entries never pass.
        if (pkg.isEmpty()) return true
        // This app itself is never restricted.
        if (pkg == "com.fentaza.chiami") return false
        if (pkg in restrictedPackages) return true
        for (prefix in restrictedPrefixes) {
            // Prefixes without a trailing dot, such as "com.discord", also match longer names like
            // "com.discordapp"; "com.UCMobile," also matches "com.ucmobile.lite".
            if (pkg.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)) return true
        }
        // Example: "com.example.my_browser" splits into com, example, my and browser and is
        // restricted; "com.browsers" is not.
        for (word in pkg.lowercase(Locale.ROOT).split('.', '_')) {
            if (word in restrictedKeywords) return true
        }
        if (!label.isNullOrBlank()) {
            // Example: the label "Fire-Browser!" splits into "fire", "browser" and a trailing "",
            // and matches on "browser".
            for (word in label.lowercase(Locale.ROOT).split(Regex("[^\\p{L}\\p{N}]+"))) {
                if (word in restrictedKeywords) return true
            }
        }
        return false
    }

    /** Whether Google Family Link is installed. */
    fun isFamilyLinkInstalled(activity: BaseActivity): Boolean {
        try {
            activity.packageManager.getPackageInfo("com.google.android.apps.kids.familylinkhelper", 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            // Not installed.
        } catch (e: Exception) {
            Log.w("Nimbo/KidsSafety", "Could not check for Family Link", e)
        }
        return false
    }

    /** Whether Family Link is installed or the parent marked it as in use. */
    fun isFamilyLinkActive(activity: BaseActivity): Boolean =
        isFamilyLinkInstalled(activity) ||
            activity.applicationContext.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE)
                .getBoolean("family_link_override", false)

    /** The parent-set daily limit in minutes, never negative. */
    fun getDailyLimitMinutes(context: BaseActivity): Int {
        val minutes = context.applicationContext
            .getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE)
            .getInt("daily_limit_minutes", 0)
        // A negative stored value reads as 0, the first entry of [limitOptions].
        return if (minutes < 0) 0 else minutes
    }

    /** Tries the store's market link for [packageName], then its Play Store web page; returns whether one was started. */
    fun openStorePage(context: BaseActivity, packageName: String): Boolean {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        val web = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName"),
        )
        // Because of the short-circuit, the web page is tried only when the market link couldn't
        // be started.
        return PhoneLauncher.startIntent(context, market) ||
            PhoneLauncher.startIntent(context, web)
    }

    /** Stores whether messages to the app are allowed and marks the consent as asked. */
    fun setMessagesAllowed(context: Activity, allowed: Boolean) {
        // Both keys go in one edit, so they are written together; apply() writes to disk in the
        // background.
        context.applicationContext.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE).edit()
            .putBoolean("allow_messages_to_chiami", allowed)
            .putBoolean("messages_consent_asked", true)
            .apply()
    }

    /** Stores whether the parent marked Family Link as in use. */
    fun setFamilyLinkOverride(context: BaseActivity, enabled: Boolean) {
        context.applicationContext.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE).edit()
            .putBoolean("family_link_override", enabled)
            .apply()
    }

    /**
     * The approved games from the config's "kids_games" section. Accepts only well-formed package
     * names, drops restricted packages and keeps the first of duplicate entries.
     */
    fun approvedGames(context: BaseActivity): List<KidsGame> {
        val section = AppHelpers.loadConfig(context).optJSONObject("kids_games") ?: return emptyList()
        val array = section.optJSONArray("approved") ?: return emptyList()
        val games = ArrayList<KidsGame>(array.length())
        for (index in 0 until array.length()) {
            val entry = array.optJSONObject(index) ?: continue
            val packageName = entry.optString("package").trim()
            // Entries whose package fails the isPackageName check are skipped.
            if (packageName.isEmpty() || !AppHelpers.isPackageName(packageName)) continue
            if (isRestrictedPackage(packageName, null)) continue
            // A missing or empty name falls back to the package name.
            val name = LocalizedParser.from(entry.opt("name")).resolve().trim().ifEmpty { packageName }
            val note = LocalizedParser.from(entry.opt("note")).resolve().trim()
            val iconUrl = entry.optString("icon_url").trim().takeIf { it.startsWith("https://") }
            games.add(KidsGame(packageName, name, note, iconUrl))
        }
        // distinctBy keeps the first entry for each package name.
        return games.distinctBy { it.packageName }
    }

    /** The packages of [approvedGames]. */
    fun approvedPackages(context: BaseActivity): Set<String> =
        approvedGames(context).map { it.packageName }.toSet()

    /** The kids' favourite games, read off the main thread. */
    suspend fun loadFavourites(context: Context): List<LaunchableApp> =
        withContext(Dispatchers.IO) { getFavourites(context, AppMode.KIDS) }

    /** Today's foreground time of the approved games, measured off the main thread. */
    suspend fun usedTodayMillis(activity: FavouritesActivity): Long =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // Midnight in the device's default time zone, so "today" follows the local day.
            val startOfDay = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val manager = activity.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            val hasAccess = hasUsageAccess(activity)
            // Without usage access, or without the usage stats service, the time used reads as 0.
            val used = if (manager != null && hasAccess) {
                foregroundTime(manager, approvedPackages(activity), startOfDay, now)
            } else {
                0L
            }
            UsageReport(hasAccess, getDailyLimitMinutes(activity), used)
        }.usedMillis

    /**
     * The recommended games from the config's "kids_games" section, as entries of
     * [approvedGames]; entries that aren't approved are skipped, duplicates collapse to the first.
     */
    fun recommendedGames(context: FavouritesActivity): List<KidsGame> {
        val section = AppHelpers.loadConfig(context).optJSONObject("kids_games") ?: return emptyList()
        val array = section.optJSONArray("recommended") ?: return emptyList()
        // Recommended entries only take their data from approved games, so they pass the same
        // package checks.
        val approved = approvedGames(context).associateBy { it.packageName }
        val games = ArrayList<KidsGame>()
        for (index in 0 until array.length()) {
            val packageName = when (val item = array.opt(index)) {
                is String -> item.trim()
                is JSONObject -> item.optString("package").trim()
                else -> ""
            }
            val game = approved[packageName]
            if (game != null) {
                games.add(game)
            }
        }
        return games.distinctBy { it.packageName }
    }

    /**
     * Removes from the kids' favourites every app that is restricted or, when an approved list
     * exists, not on it. Built-in first-party entries are always kept.
     */
    fun hideBlockedApps(context: BaseActivity) {
        val favourites = getFavourites(context, AppMode.KIDS)
        // An empty list returns early, so nothing is written.
        if (favourites.isEmpty()) return
        val approved = approvedPackages(context)
        val isBuiltIn: (LaunchableApp) -> Boolean = { app ->
            FirstPartyApps.builtInApps.any { it.id == app.packageName }
        }
        // With no approved list, only restricted apps are removed.
        if (approved.isEmpty()) {
            val kept = favourites.filter { isBuiltIn(it) || !isRestrictedPackage(it.packageName, null) }
            // Saving happens only when something was removed.
            if (kept.size != favourites.size) {
                saveFavourites(context, AppMode.KIDS, kept)
            }
            return
        }
        val kept = favourites.filter {
            // The restricted check still applies to approved packages; built-in entries are kept
            // even though their names aren't in the approved set.
            isBuiltIn(it) || (it.packageName in approved && !isRestrictedPackage(it.packageName, null))
        }
        if (kept.size != favourites.size) {
            saveFavourites(context, AppMode.KIDS, kept)
        }
    }
}
