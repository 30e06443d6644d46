/*
 * Turns the stored front-row tokens into displayable entries and launches them. loadEntries reads
 * the token list from preferences. resolveEntry maps each token to an AppEntry for display, and
 * launchEntry opens it. Both dispatch on the same token prefixes, and both rely on
 * findEmailPackage and findGalleryPackage to pick the email and gallery apps. buildEntry serves
 * every token backed by an installed package, and encodeUrlEntry writes the tab-separated form
 * that the url branches split apart.
 */
package app.contacts

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.BaseActivity
import com.fentaza.chiami.ui.WebAppActivity
import org.json.JSONArray
import java.util.Locale

/*
 * The entries that can go in the front row. Each entry is a stored token:
 *
 *   app:<package>      one of the phone's own installed apps, by package name
 *   google             Google - the Google app if present, else the web
 *   email              the phone's email app
 *   photos             the phone's photo/gallery app
 *   url:<url>\t<name>  a web page, opened in WebAppActivity
 *   chiami:<id>        one of the built-in apps
 */
internal object FrontRowEntries {

    fun loadEntries(context: Context): List<String> {
        val prefs = context.getSharedPreferences("chiami_front_row", Context.MODE_PRIVATE)
        // With nothing saved, the defaults pass through resolveEntry, so apps not installed on
        // this phone are dropped. A saved list is returned as stored, without that check.
        val json = prefs.getString("entries", null)
            ?: return DEFAULT_ENTRIES.filter { resolveEntry(context, it) != null }
        // Stored text that is not a JSON array of strings makes the whole result an empty list.
        return runCatching {
            val arr = JSONArray(json)
            (0 until arr.length()).map { arr.getString(it) }
        }.getOrDefault(emptyList())
    }

    /** Launches the entry's app. Returns true if something opened. */
    fun launchEntry(activity: BaseActivity, token: String): Boolean {
        val pm = activity.packageManager
        // The Google app is opened when it has a launcher activity. Otherwise the Google home page
        // goes to whatever handles a view intent, so this token can still open something without
        // that app.
        if (token == "google") {
            if (pm.getLaunchIntentForPackage("com.google.android.googlequicksearchbox") != null) {
                return PhoneLauncher.launchPackage(activity, "com.google.android.googlequicksearchbox")
            }
            return PhoneLauncher.startIntent(activity,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")))
        }
        if (token == "email") {
            // The selector intent lets the system start its email app. Only when that start fails
            // is a package from findEmailPackage launched instead, and false comes back when
            // neither works.
            val viaPicker = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (PhoneLauncher.startIntent(activity, viaPicker)) return true
            return findEmailPackage(activity)?.let { PhoneLauncher.launchPackage(activity, it) } ?: false
        }
        if (token == "photos") {
            return findGalleryPackage(activity)?.let { PhoneLauncher.launchPackage(activity, it) } ?: false
        }
        if (token.startsWith("app:")) {
            return PhoneLauncher.launchPackage(activity, token.removePrefix("app:"))
        }
        if (token.startsWith("url:")) {
            val data = token.removePrefix("url:")
            // The URL is the text before the first tab and the name is everything after it, empty
            // when there is no tab. True is returned once startActivity has been called.
            val url = data.substringBefore('\t')
            val name = data.substringAfter('\t', "")
            activity.startActivity(WebAppActivity.intent(activity, url, name))
            return true
        }
        if (token.startsWith("chiami:")) {
            // A built-in id that is no longer in builtInApps opens nothing and returns false.
            val target = FirstPartyApps.builtInApps.firstOrNull { it.id == token.removePrefix("chiami:") }
                ?: return false
            FirstPartyApps.openApp(activity, target.playUrl, activity.getString(target.nameRes))
            return true
        }
        return false
    }

    /** The phone's email app: the default one if it can be launched, else the first installed known one. */
    fun findEmailPackage(context: Context): String? {
        val pm = context.packageManager
        val mail = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        // resolveActivity gives the package "android" when the system would show its chooser
        // rather than one app. That result, and a package with no launcher activity, fall through
        // to the first installed package in EMAIL_PACKAGES, in list order.
        val pkg = pm.resolveActivity(mail, 0)?.activityInfo?.packageName
        if (pkg != null && pkg != "android" && pm.getLaunchIntentForPackage(pkg) != null) return pkg
        return EMAIL_PACKAGES.firstOrNull { pm.getLaunchIntentForPackage(it) != null }
    }

    /** The phone's photo/gallery app. */
    fun findGalleryPackage(context: Context): String? {
        val pm = context.packageManager
        // Unlike findEmailPackage, the known gallery packages are tried first, in list order, and
        // the system's default gallery handler only after them.
        GALLERY_PACKAGES.firstOrNull { pm.getLaunchIntentForPackage(it) != null }?.let { return it }
        val gallery = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY)
        val pkg = pm.resolveActivity(gallery, 0)?.activityInfo?.packageName
        if (pkg != null && pkg != "android" && pm.getLaunchIntentForPackage(pkg) != null) return pkg
        return null
    }

    fun resolveEntry(context: Context, token: String): AppEntry? {
        val pm = context.packageManager
        return when {
            // Google always yields an entry: without the Google app it falls back to one with no
            // icon and the short text G.
            token == "google" ->
                buildEntry(pm, token, "com.google.android.googlequicksearchbox",
                    context.getString(R.string.front_row_entry_google))
                    ?: AppEntry(token, context.getString(R.string.front_row_entry_google), null, "G")
            token == "email" ->
                findEmailPackage(context)?.let {
                    buildEntry(pm, token, it, context.getString(R.string.front_row_entry_email))
                }
            token == "photos" ->
                findGalleryPackage(context)?.let {
                    // A null label lets buildEntry use the gallery app's own label, while the
                    // google and email branches pass string resources.
                    buildEntry(pm, token, it, null)
                }
            token.startsWith("app:") ->
                buildEntry(pm, token, token.removePrefix("app:"), null)
            token.startsWith("url:") -> {
                val data = token.removePrefix("url:")
                // With no name after the tab, the URL's host becomes the name, and the short text
                // is that name's first character uppercased. A URL without a host gives an empty
                // name and empty short text.
                var name = data.substringAfter('\t', "")
                if (name.isBlank()) {
                    name = Uri.parse(data.substringBefore('\t')).host.orEmpty()
                }
                AppEntry(token, name, null, name.take(1).uppercase(Locale.ROOT))
            }
            token.startsWith("chiami:") -> {
                // This return leaves resolveEntry with null, the same result as an unknown token
                // in the else branch.
                val app = FirstPartyApps.builtInApps.firstOrNull { it.id == token.removePrefix("chiami:") }
                    ?: return null
                AppEntry(token, context.getString(app.nameRes), null, app.symbol)
            }
            else -> null
        }
    }

    fun buildEntry(pm: PackageManager, token: String, pkg: String, label: String?): AppEntry? {
        // A package with no launcher activity, or whose info lookup throws, gives null. A failed
        // icon lookup only leaves the icon null, and the short text is the label's first character
        // as is, not uppercased.
        pm.getLaunchIntentForPackage(pkg) ?: return null
        val info = runCatching { pm.getApplicationInfo(pkg, 0) }.getOrNull() ?: return null
        val name = label ?: pm.getApplicationLabel(info).toString()
        val icon = runCatching { pm.getApplicationIcon(pkg) }.getOrNull()
        return AppEntry(token, name, icon, name.take(1))
    }

    val EMAIL_PACKAGES = listOf(
        "com.google.android.gm",
        "com.microsoft.office.outlook",
        "com.samsung.android.email.provider",
        "com.yahoo.mobile.client.android.mail",
        "ch.protonmail.android",
        "com.android.email",
    )
    val GALLERY_PACKAGES = listOf(
        "com.google.android.apps.photos",
        "com.sec.android.gallery3d",
        "com.miui.gallery",
        "com.coloros.gallery3d",
        "com.oneplus.gallery",
        "com.android.gallery3d",
    )

    /**
     * Builds the token that the url branches read back; they split at the first tab, so all text
     * after it becomes the name.
     */
    fun encodeUrlEntry(url: String, name: String): String = "url:" + url + "\t" + name

    /**
     * Used only when no list is stored: loadEntries returns these, minus any that resolveEntry
     * cannot resolve on this phone.
     */
    val DEFAULT_ENTRIES = listOf(
        "google",
        "app:com.whatsapp",
        "app:com.facebook.orca",
        "email",
        "photos",
        "app:com.google.android.youtube",
        "app:com.google.android.apps.maps",
    )
}
