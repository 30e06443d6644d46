/*
 * Walks the app, bin, favourites, links, web page, sponsor and invite screens under Robolectric.
 * They run against the stub server's config, plus a fake puzzle app that setUp registers with the
 * package manager before each test. A screen is opened by taking the intent a click started,
 * building that activity and letting background work settle for a few rounds. Lists are
 * RecyclerViews measured and laid out by hand so their view holders exist. Tiles are read through
 * their content descriptions or first texts. Loading is asynchronous, so most checks poll with
 * until() instead of asserting at once.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppMode
import app.contacts.LaunchableApp
import app.contacts.getFavourites
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The apps, bins, favourites, links, web page, sponsors and invite screens, reached from the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppsScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This package exists on the emulated device only because setUp adds it.
     */
    private val puzzles = ComponentName("com.example.happypuzzles", "com.example.happypuzzles.Main")

    @Before
    fun setUp() {
        // Puts the stub server's config where the app reads it and clears the cached copy, so
        // sponsors and featured apps come from that file.
        StartApp.servedConfig()
        val pm = shadowOf(app.packageManager)
        // Both the activity and its application get the same label, so app-name and activity-label
        // lookups agree.
        pm.addActivityIfNotPresent(puzzles).nonLocalizedLabel = "Happy Puzzles"
        pm.getInternalMutablePackageInfo(puzzles.packageName).applicationInfo!!.nonLocalizedLabel = "Happy Puzzles"
        // The MAIN/LAUNCHER filter is what makes the puzzle app count as launchable.
        pm.addIntentFilterForActivity(puzzles, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Starts the home screen from the launcher's intent, then allows three settle rounds for
     * layout and posted results.
     */
    private fun home(): FaceWallActivity =
        Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get().also { StartApp.settle(3) }

    /** Taps a home button and opens the screen it asked for. */
    private fun <T : Activity> openFrom(from: Activity, button: Int, type: Class<T>): T {
        // requireViewById throws if the button is not in this screen's layout.
        from.requireViewById<View>(button).performClick()
        return follow(from, type)
    }

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity also removes the intent from the queue, so a later call sees the
        // next start or null.
        val intent = shadowOf(from).nextStartedActivity
        // Fails here if the click opened a different screen, or nothing at all.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { StartApp.settle(3) }
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * A dialog built with a custom view has no listView of its own, so its window's view tree is
     * searched for one.
     */
    private fun rows(d: AlertDialog = dialog()): ListView = d.listView ?: find(d.window!!.decorView, ListView::class.java)!!
    /** Waits (the machine may be slow) until [check] holds. */
    private fun until(check: () -> Boolean) = PeopleDriver.waitFor(150, check)

    private fun pick(label: String) {
        // Waits for a showing list dialog, because some pickers appear only after background
        // loading.
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val list = rows(dialog())
        // Matches with contains on each item's toString, so the first row whose text includes the
        // label is picked; first() throws if none does.
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains(label) }
        // Clicks through the shadow so the list's item click listener runs for that row.
        shadowOf(list).performItemClick(at)
        StartApp.settle(2)
    }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        // A depth-first search that checks the root itself before its children and returns the
        // first view of the type.
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun tiles(a: Activity, id: Int = 0): RecyclerView =
        (if (id != 0) a.requireViewById(id) else find(a.window.decorView, RecyclerView::class.java)!!).also {
            // measure(0, 0) is UNSPECIFIED in both directions, and the layout is a fixed 1080 by
            // 4000 box. Only rows inside that box get bound view holders.
            it.measure(0, 0); it.layout(0, 0, 1080, 4000)
        }

    /**
     * findViewHolderForAdapterPosition gives null for a position outside the laid-out box, and the
     * !! then throws. texts() reads laid-out children too, not the adapter, so it also sees only
     * tiles inside the box.
     */
    private fun tile(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
    /** What each tile says: its description, else its first text. */
    private fun texts(list: RecyclerView): List<String> = (0 until list.childCount).map { i -> said(list.getChildAt(i)) ?: "" }
    /**
     * Uses the view's own description first, then the first description or text found depth-first
     * among its children, then its own text if it is a TextView.
     */
    private fun said(v: View): String? = v.contentDescription?.toString()
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { said(g.getChildAt(it)) } }
        ?: (v as? TextView)?.text?.toString()

    /**
     * Returns the home front row's entries as raw JSON text, or '[]' when nothing is saved.
     */
    private fun frontRow() = app.getSharedPreferences("chiami_front_row", Context.MODE_PRIVATE).getString("entries", "[]")!!

    @Test
    fun gamesBinAddsAnAppWithThePickerShowsTheSponsorAndPutsTheAppOnHome() {
        val wall = home()
        // The bin button opens a chooser of bins, and the games bin is picked by its label.
        wall.requireViewById<View>(R.id.binButton).performClick()
        StartApp.settle(1)
        pick(wall.getString(R.string.bin_games_backgammon))
        val bin = follow(wall, AppBinActivity::class.java)
        // The games bin's sponsor from the config, then Add.
        assertEquals(listOf("Cards Club", wall.getString(R.string.bin_add_app)), texts(tiles(bin)))
        // Position 1 is the Add tile, which comes after the sponsor tile.
        tile(tiles(bin), 1).performClick()
        pick("Happy Puzzles")
        assertEquals(listOf("Cards Club", "Happy Puzzles", wall.getString(R.string.bin_add_app)), texts(tiles(bin)))
        // The added app now sits at position 1; a long press opens its menu.
        tile(tiles(bin), 1).performLongClick()
        pick(wall.getString(R.string.home_add_home))
        // Front row entries name an app as 'app:' followed by its package name.
        assertTrue(JSONArray(frontRow()).toString().contains("app:com.example.happypuzzles"))
        // The sponsor's app is not installed: its store page opens.
        tile(tiles(bin), 0).performClick()
        // For an app that is not installed, the store link uses the market: scheme with the
        // package name.
        assertEquals("market://details?id=com.example.cardsclub", shadowOf(bin).nextStartedActivity.dataString)
    }

    @Test
    fun favouritesAddATickedAppOpenItAndCallTheSponsors() {
        val fav = Robolectric.buildActivity(FavouritesActivity::class.java, Intent(app, FavouritesActivity::class.java)).setup().get()
        StartApp.settle(3)
        // Four tiles: the sponsor plus the three entries checked below.
        until { tiles(fav, R.id.favGrid).adapter!!.itemCount == 4 }
        val grid = tiles(fav, R.id.favGrid)
        // The favourites bin's sponsor, the empty note and the featured Chiami app.
        val shown = texts(grid)
        // Only the start of the sponsor text is checked, and the full text is the failure message.
        assertTrue(shown[0], shown[0].startsWith("Big Weather. "))
        assertEquals(listOf(fav.getString(R.string.favourites_empty), fav.getString(R.string.bin_chiamiapps), "Chiami Notes. Big, simple notes"), shown.drop(1))
        fav.requireViewById<View>(R.id.favAddButton).performClick()
        StartApp.settle(2)
        pick("Happy Puzzles")
        // Waits until the pick is saved for standard mode before the picker is dismissed.
        until { getFavourites(app, AppMode.STANDARD).map { it.label } == listOf("Happy Puzzles") }
        dialog().dismiss()
        // The new favourite takes position 1, where the empty note was.
        until { texts(tiles(fav, R.id.favGrid))[1] == "Happy Puzzles" }
        // The click goes to the inner tileView, not to the row around it.
        tile(tiles(fav, R.id.favGrid), 1).requireViewById<View>(R.id.tileView).performClick()
        assertEquals(puzzles, shadowOf(fav).nextStartedActivity.component)
        // The sponsor bar shows the first sponsor; a tap calls it (the dialer, without call permission).
        val bar = fav.requireViewById<SponsorBar>(R.id.favSponsorBar)
        until { bar.visibility == View.VISIBLE }
        assertEquals("Corner Pharmacy · Open every day from 8 to 20", bar.text.toString())
        bar.performClick()
        // Only the scheme-specific part of the dialer URI, the number, is compared.
        assertEquals("+390212345678", shadowOf(fav).nextStartedActivity.data!!.schemeSpecificPart)
        val sponsors = openFrom(fav, R.id.favSponsorsButton, SponsorsActivity::class.java)
        // Two sponsors are listed, and position 1 is the second one, whose button calls a
        // different number.
        until { tiles(sponsors, R.id.screenList).adapter!!.itemCount == 2 }
        val list = tiles(sponsors, R.id.screenList)
        tile(list, 1).requireViewById<View>(R.id.actionButton).performClick()
        assertEquals("+390298765432", shadowOf(sponsors).nextStartedActivity.data!!.schemeSpecificPart)
        // All apps: a tap opens the app, a long press puts it on Home.
        val drawer = openFrom(fav, R.id.favAllAppsButton, AppDrawerActivity::class.java)
        until { drawer.requireViewById<RecyclerView>(R.id.screenList).adapter != null }
        val all = tiles(drawer, R.id.screenList)
        // The puzzle app is found by its tile's description, because its position depends on the
        // other installed apps.
        val at = (0 until all.adapter!!.itemCount).first { tile(all, it).requireViewById<View>(R.id.tileView).contentDescription == "Happy Puzzles" }
        tile(all, at).requireViewById<View>(R.id.tileView).performClick()
        assertEquals(puzzles, shadowOf(drawer).nextStartedActivity.component)
        tile(all, at).requireViewById<View>(R.id.tileView).performLongClick()
        // A long press in the drawer adds the app to the front row.
        assertTrue(frontRow().contains("app:com.example.happypuzzles"))
    }

    @Test
    fun kidsGamesHaveNoSponsorsAndAreDimmedOnceTheDayIsUsedUp() {
        // Uses commit() so the kids mode and the saved favourite game are on disk before the
        // screen is built.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("app_mode", "KIDS")
            .putString("favourite_games", """[{"package":"${puzzles.packageName}","activity":"${puzzles.className}","label":"Happy Puzzles"}]""").commit()
        val fav = Robolectric.buildActivity(FavouritesActivity::class.java).setup().get()
        // Kids mode shows five tiles and hides both the sponsor bar and the all-apps button.
        until { tiles(fav, R.id.favGrid).adapter!!.itemCount == 5 }
        assertEquals(listOf(fav.getString(R.string.favourites_have_fun), "Happy Puzzles", fav.getString(R.string.favourites_try),
            fav.getString(R.string.favourites_sponsored, "Colour Fun"), fav.getString(R.string.favourites_more_games)), texts(tiles(fav, R.id.favGrid)))
        assertEquals(View.GONE, fav.requireViewById<View>(R.id.favSponsorBar).visibility)
        assertEquals(View.GONE, fav.requireViewById<View>(R.id.favAllAppsButton).visibility)

        // A one-minute limit, used up since midnight: the game is dimmed and does not open.
        app.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE).edit().putInt("daily_limit_minutes", 1).commit()
        // Usage access is granted, so the app can read the day's foreground events.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Calendar keeps the current milliseconds, so this is less than a second after local
        // midnight.
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }.timeInMillis
        // A single move-to-foreground event with nothing after it; the test expects this to use up
        // the one-minute limit.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(puzzles.packageName, midnight + 1, Event.MOVE_TO_FOREGROUND)
        val limited = Robolectric.buildActivity(FavouritesActivity::class.java).setup().get().also { StartApp.settle(3) }
        until { texts(tiles(limited, R.id.favGrid)).firstOrNull() == limited.getString(R.string.favourites_time_up) }
        val grid = tiles(limited, R.id.favGrid)
        assertEquals(limited.getString(R.string.favourites_time_up), texts(grid)[0])
        // 0.35 is the alpha a locked game tile is drawn with.
        assertEquals(0.35f, tile(grid, 1).requireViewById<View>(R.id.tileView).alpha)
        tile(grid, 1).requireViewById<View>(R.id.tileView).performClick()
        // Null here means the tap started nothing.
        assertNull(shadowOf(limited).nextStartedActivity)
        assertEquals(limited.getString(R.string.favourites_time_up), ShadowToast.getTextOfLatestToast())
        // With a PIN set, adding asks for it first.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("pin_hash", "ab").commit()
        // Only a hash is stored and no PIN is entered; the assertion checks only which screen the
        // add button opens.
        limited.requireViewById<View>(R.id.favAddButton).performClick()
        assertEquals(PinActivity::class.java.name, shadowOf(limited).nextStartedActivity.component?.className)
    }

    @Test
    fun chiamiAppsPlayBuiltInGamesInTheAppAndGetTheOthersFromTheStore() {
        val apps = Robolectric.buildActivity(ChiamiAppsActivity::class.java, Intent(app, ChiamiAppsActivity::class.java)).setup().get()
        StartApp.settle(3)
        // Six rows once the config's apps have loaded.
        until { tiles(apps, R.id.screenList).adapter!!.itemCount == 6 }
        val list = tiles(apps, R.id.screenList)
        // The first row's button starts the in-app web page and passes the game's address as the
        // url extra.
        tile(list, 0).requireViewById<View>(R.id.actionButton).performClick()
        val play = shadowOf(apps).nextStartedActivity
        assertEquals("https://nimbo.example/play/solitaire", play.getStringExtra("url"))
        // The featured config app comes first after the built-in ones; it isn't installed.
        val notes = tile(list, 4)
        assertEquals("Chiami Notes", notes.requireViewById<TextView>(R.id.firstText).text.toString())
        notes.requireViewById<View>(R.id.actionButton).performClick()
        assertEquals("market://details?id=com.example.chiaminotes", shadowOf(apps).nextStartedActivity.dataString)

        // The game page opens in the app's web page, scripts on for the app's own site; back closes it.
        val web = Robolectric.buildActivity(WebAppActivity::class.java, play).setup().get()
        // The web screen was built from the very intent the games list started.
        assertEquals(app.getString(R.string.first_party_solitaire), web.requireViewById<TextView>(R.id.webTitle).text.toString())
        val page = web.requireViewById<WebView>(R.id.webPage)
        assertEquals("https://nimbo.example/play/solitaire", shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.javaScriptEnabled)
        web.requireViewById<View>(R.id.webCloseButton).performClick()
        assertTrue(web.isFinishing)
        // A plain http page goes to the browser instead.
        val plain = Robolectric.buildActivity(WebAppActivity::class.java, WebAppActivity.intent(app, "http://example.com/", "x")).setup().get()
        // A plain http address is refused in-app: the screen finishes at once and hands the
        // address to a VIEW intent.
        assertTrue(plain.isFinishing)
        assertEquals("http://example.com/", shadowOf(plain).nextStartedActivity.dataString)
    }

    @Test
    fun linksAreCheckedSavedOpenedAndRemoved() {
        val links = Robolectric.buildActivity(LinksActivity::class.java, Intent(app, LinksActivity::class.java)).setup().get()
        links.requireViewById<View>(R.id.screenAddButton).performClick()
        val form = dialog()
        form.requireViewById<EditText>(R.id.formFirstInput).setText("News")
        val url = form.requireViewById<EditText>(R.id.formSecondInput)
        // A javascript: address is rejected; the dialog stays open and the URL field shows an
        // error.
        url.setText("javascript://x")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(form.isShowing)
        assertEquals(links.getString(R.string.link_invalid), url.error)
        url.setText("news.example.org")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(form.isShowing)
        val list = tiles(links, R.id.screenList)
        tile(list, 0).performClick()
        // Tapping a link passes its url to the in-app page.
        assertEquals("https://news.example.org", shadowOf(links).nextStartedActivity.getStringExtra("url"))
        tile(list, 0).performLongClick()
        // Remove is chosen from the long-press menu; it opens a confirm dialog whose OK does the
        // removal.
        pick(links.getString(R.string.remove))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(1)
        assertEquals(0, tiles(links, R.id.screenList).adapter!!.itemCount)
    }

    @Test
    fun utilityLinksOpenOnlySecurelyInTheAppOrTheBrowser() {
        val utilities = Robolectric.buildActivity(UtilitiesActivity::class.java, UtilitiesActivity.intent(app)).setup().get()
        // One plain http address and one https address, each added with the title field left
        // empty.
        for (address in listOf("http://bank.example", "https://post.example")) {
            utilities.requireViewById<View>(R.id.screenAddButton).performClick()
            StartApp.settle(1)
            val form = dialog()
            form.requireViewById<EditText>(R.id.formSecondInput).setText(address)
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val list = tiles(utilities, R.id.screenList)
        assertEquals(2, list.adapter!!.itemCount)
        tile(list, 0).performClick()
        // The http utility link is not opened at all; a toast explains why.
        assertNull(shadowOf(utilities).nextStartedActivity)
        assertEquals(utilities.getString(R.string.link_not_secure), ShadowToast.getTextOfLatestToast())
        tile(list, 1).performClick()
        assertEquals("https://post.example", shadowOf(utilities).nextStartedActivity.getStringExtra("url"))
        // The menu: open in the browser.
        tile(list, 0).performLongClick()
        pick(utilities.getString(R.string.link_open))
        // Open leads to a second list, and its browser choice does hand over the http address.
        pick(utilities.getString(R.string.link_open_browser))
        assertEquals("http://bank.example", shadowOf(utilities).nextStartedActivity.dataString)
    }

    @Test
    fun inviteSharesTheInvitationText() {
        val invite = Robolectric.buildActivity(InviteActivity::class.java, Intent(app, InviteActivity::class.java)).setup().get()
        invite.requireViewById<View>(R.id.inviteSendButton).performClick()
        // Send wraps the share intent in a chooser; the text is in the wrapped intent's
        // EXTRA_TEXT.
        val chooser = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer APIs, and the warning is suppressed
        // for this read.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(invite.getString(R.string.invite_text), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
