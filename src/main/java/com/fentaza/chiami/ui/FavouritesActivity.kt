/*
 * Builds the favourites grid as a flat list of FavouriteTile rows, rebuilt on every resume. The
 * rows differ by mode. Kids mode shows a time header, the games (all dimmed once time is up),
 * recommended games not already chosen, and the store tile. Standard mode shows the favourites
 * bin's sponsor, the favourites or an empty note, and the featured own apps. Taps, long presses,
 * button clicks and results come back through the static companion handlers, which take the
 * activity as their first argument. Adding and removing favourites saves the list for the current
 * mode and then calls reload.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppHelpers
import app.contacts.AppMode
import app.contacts.FavouritesCounter
import app.contacts.FirstPartyApps
import app.contacts.InstalledAppsLoader
import app.contacts.KidsSafety
import app.contacts.LaunchableApp
import app.contacts.addFavourite
import app.contacts.contextFetchTask
import app.contacts.favouriteKey
import app.contacts.getAppMode
import app.contacts.getFavourites
import app.contacts.hasPin
import app.contacts.saveFavourites
import app.lock.PhoneLauncher
import com.fentaza.chiami.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The favourite apps (standard mode) or the kids' games (kids mode), with the kids' daily time
 * limit: once the time is used up the games are dimmed and don't open. Standard mode also shows the
 * favourites bin's sponsor, the featured Chiami apps and the sponsor bar. Five buttons: back, add
 * (a checklist of the installed apps; in kids mode behind the PIN), Chiami apps, all apps and
 * sponsors (these two not in kids mode).
 */
class FavouritesActivity : BaseActivity() {

    /**
     * Read once in onCreate and kept for this activity's life, so a mode change made elsewhere is
     * seen only by a new instance. reload, add and the handlers all need onCreate to have run
     * first.
     */
    private lateinit var mode: AppMode
    private lateinit var adapter: FavouritesAdapter
    /**
     * Registered while the activity is constructed, because the Activity Result API needs
     * registration before the activity starts. The cast passes the handler as the callback type.
     */
    @Suppress("UNCHECKED_CAST")
    private val pinCheck = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BaseResultHandler(this, 1) as ActivityResultCallback<ActivityResult>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mode = getAppMode(this)
        val kids = mode == AppMode.KIDS
        setContentView(R.layout.favourites)
        requireViewById<TextView>(R.id.favTitle).setText(if (kids) R.string.favourites_kids_title else R.string.favourites_desc)
        // A button's index in this list is the kind its FavouritesClickListener gets, so
        // reordering the list changes which kind each button has.
        listOf(R.id.favBackButton, R.id.favAddButton, R.id.favChiamiAppsButton, R.id.favAllAppsButton, R.id.favSponsorsButton)
            .forEachIndexed { kind, id -> requireViewById<View>(id).setOnClickListener(FavouritesClickListener(this, kind)) }
        // createFavouritesAdapter returns Any. This cast throws if it ever returns another type.
        adapter = createFavouritesAdapter(this) as FavouritesAdapter
        requireViewById<RecyclerView>(R.id.favGrid).also { grid ->
            grid.layoutManager = GridLayoutManager(this, 4).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = if (adapter.isFullWidth(position)) 4 else 1
                }
            }
            grid.adapter = adapter
        }
        // In kids mode the all-apps and sponsors buttons keep their layout visibility, and no
        // sponsor bar is started.
        if (!kids) {
            requireViewById<View>(R.id.favAllAppsButton).visibility = View.VISIBLE
            requireViewById<SponsorBar>(R.id.favSponsorBar).start(lifecycleScope)
            lifecycleScope.launch {
                // The sponsors button stays as the layout sets it until this fetch returns. It is
                // then shown only if the fetch returned anything.
                val any = contextFetchTask(this@FavouritesActivity).isNotEmpty()
                requireViewById<View>(R.id.favSponsorsButton).visibility = if (any) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every return shows favourites, time used or installs that changed while
        // another screen was open.
        reload()
    }

    private fun reload() {
        lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val favourites = withContext(Dispatchers.IO) { loadFavourites(FavouritesSource(this@FavouritesActivity, mode)) as List<LaunchableApp> }
            val tiles = ArrayList<FavouriteTile>()
            if (mode == AppMode.KIDS) {
                val timer = FavouritesCounter(this@FavouritesActivity).count()
                // Time up wins. Otherwise the used/limit note appears only with a positive limit
                // and a known usage, e.g. 45 and 60 are passed to the string. A limit of 0 or
                // unknown usage gives the cheer header.
                tiles += when {
                    timer.timeUp -> FavouriteTile.Header(getString(R.string.favourites_time_up), FavouriteTile.HeaderStyle.BANNER)
                    timer.limitMinutes > 0 && timer.usedMinutes != null -> FavouriteTile.Header(
                        getString(R.string.favourites_time_used, timer.usedMinutes, timer.limitMinutes), FavouriteTile.HeaderStyle.NOTE)
                    else -> FavouriteTile.Header(getString(R.string.favourites_have_fun), FavouriteTile.HeaderStyle.CHEER)
                }
                // The dim flag is the same for every game, so all games lock together when time
                // runs out.
                favourites.forEach { tiles += FavouriteTile.App(it, timer.timeUp) }
                val chosen = favourites.map { it.packageName }.toSet()
                // Recommendations skip games already chosen, matched by package name: if a game is
                // a favourite, its recommended tile is left out.
                val recommended = KidsSafety.recommendedGames(this@FavouritesActivity).filter { it.packageName !in chosen }
                if (recommended.isNotEmpty()) {
                    tiles += FavouriteTile.Header(getString(R.string.favourites_try), FavouriteTile.HeaderStyle.SECTION)
                    recommended.forEach { tiles += FavouriteTile.Recommended(it) }
                }
                // The store tile always ends the kids grid, even when there are no games.
                tiles += FavouriteTile.Store
            } else {
                AppHelpers.getSponsors(this@FavouritesActivity).byBin["favourites"]?.let {
                    // A sponsor with no name is looked up with an empty label. installed is null
                    // when the package has no launcher entry.
                    tiles += FavouriteTile.Sponsor(it, installed(it.packageName, it.name.orEmpty()))
                }
                // The empty note is shown only in standard mode. An empty kids list just shows the
                // header and the store tile.
                if (favourites.isEmpty()) tiles += FavouriteTile.Header(getString(R.string.favourites_empty), FavouriteTile.HeaderStyle.NOTE)
                favourites.forEach { tiles += FavouriteTile.App(it, false) }
                // Only own apps marked featured get tiles. The header is added only when at least
                // one is left.
                val own = withContext(Dispatchers.IO) { FirstPartyApps.loadFirstPartyApps(this@FavouritesActivity) }.filter { it.featured }
                if (own.isNotEmpty()) {
                    tiles += FavouriteTile.Header(getString(R.string.bin_chiamiapps), FavouriteTile.HeaderStyle.SECTION)
                    own.forEach { tiles += FavouriteTile.OwnApp(it, installed(it.packageName, it.name)) }
                }
            }
            adapter.submit(tiles)
        }
    }

    /** The installed app of [packageName] as a launchable app, or null. */
    private fun installed(packageName: String, label: String): LaunchableApp? =
        packageManager.getLaunchIntentForPackage(packageName)?.component?.let { LaunchableApp(packageName, it.className, label) }

    private fun onTileTapped(tile: FavouriteTile) {
        // Every tap goes through ActivityCallSupplier with its tile's kind number, except the
        // store, which opens ChiamiAppsActivity straight away, and headers, which ignore taps.
        when (tile) {
            is FavouriteTile.App -> ActivityCallSupplier(this, 6, tile).invoke()
            is FavouriteTile.Sponsor -> ActivityCallSupplier(this, 7, tile).invoke()
            is FavouriteTile.Recommended -> ActivityCallSupplier(this, 8, tile).invoke()
            is FavouriteTile.OwnApp -> ActivityCallSupplier(this, 9, tile).invoke()
            FavouriteTile.Store -> startActivity(Intent(this, ChiamiAppsActivity::class.java))
            is FavouriteTile.Header -> Unit
        }
    }

    /** Long press on a favourite: remove it after a question. */
    private fun onTileLongPressed(tile: FavouriteTile) {
        // Only favourite app tiles can be removed. Long presses on other tiles do nothing.
        if (tile !is FavouriteTile.App) return
        MaterialAlertDialogBuilder(this)
            .setMessage(getString(R.string.favourites_remove_message, tile.app.label))
            .setPositiveButton(R.string.remove) { _, _ -> FavouritesValueSupplier(this, tile.app, false).invoke() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Add: in kids mode a set PIN is asked first. */
    private fun add() {
        // Kids mode without a PIN goes straight to the checklist, and so does standard mode.
        if (mode == AppMode.KIDS && hasPin(this)) pinCheck.launch(PinActivity.verifyPinIntent(this)) else chooseApps()
    }

    /** A checklist of the installed apps (in kids mode only the allowed ones); each tick adds or removes at once. */
    private fun chooseApps() {
        lifecycleScope.launch {
            val kids = mode == AppMode.KIDS
            val apps = withContext(Dispatchers.IO) {
                val approved = if (kids) KidsSafety.approvedPackages(this@FavouritesActivity) else emptySet()
                InstalledAppsLoader(this@FavouritesActivity).load().filter {
                    // In kids mode restricted packages are always hidden. An empty approved set
                    // lets any other app through, while a non-empty one keeps only its members.
                    !kids || (!KidsSafety.isRestrictedPackage(it.packageName, it.label) && (approved.isEmpty() || it.packageName in approved))
                }
            }
            // The ticks are worked out once, before the dialog shows, by matching each app's
            // favouriteKey with the saved favourites. which indexes apps in the same order as the
            // labels.
            val chosen = getFavourites(this@FavouritesActivity, mode).map { it.favouriteKey() }.toSet()
            MaterialAlertDialogBuilder(this@FavouritesActivity)
                .setTitle(R.string.bin_add_app)
                .setMultiChoiceItems(apps.map { it.label }.toTypedArray(), apps.map { it.favouriteKey() in chosen }.toBooleanArray()) { _, which, checked ->
                    FavouritesValueSupplier(this@FavouritesActivity, apps[which], checked).invoke()
                }
                .setPositiveButton(R.string.close, null)
                .show()
        }
    }

    /**
     * Static entry points that take the activity explicitly. They reach its private members from
     * the companion.
     */
    companion object {
        @JvmStatic fun onCloseClick(a: FavouritesActivity, view: View) = a.finish()
        @JvmStatic fun onAddClick(a: FavouritesActivity, view: View) = a.add()
        @JvmStatic fun onChiamiAppsClick(a: FavouritesActivity, view: View) = a.startActivity(Intent(a, ChiamiAppsActivity::class.java))
        @JvmStatic fun onAllAppsClick(a: FavouritesActivity, view: View) = a.startActivity(Intent(a, AppDrawerActivity::class.java))
        @JvmStatic fun onSponsorsClick(a: FavouritesActivity, view: View) = a.startActivity(Intent(a, SponsorsActivity::class.java))

        /** Opens a favourite (the "web" pseudo-app in the app's web page) and notes when it was last used. */
        @JvmStatic fun onAppChosen(a: FavouritesActivity, app: LaunchableApp): Any {
            val opened = if (app.packageName == "web") {
                // startActivity gives no result, so the web pseudo-app is always counted as
                // opened. Its activityName is what is handed to WebAppActivity.
                a.startActivity(WebAppActivity.intent(a, app.activityName, app.label)).let { true }
            } else {
                PhoneLauncher.startIntent(a, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app.packageName, app.activityName))
            }
            // If nothing opened, a toast is shown and the last-used time is left as it was.
            if (!opened) {
                PhoneLauncher.showToast(a)
                return false
            }
            val prefs = a.applicationContext.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE)
            // Last use is kept as one JSON object, favouriteKey to time in milliseconds. Missing
            // or unreadable text starts a fresh empty object instead of failing.
            val used = runCatching { JSONObject(prefs.getString("favourite_last_used", null) ?: "{}") }.getOrDefault(JSONObject())
            // put overwrites the earlier time of the same key. apply writes in the background.
            prefs.edit().putString("favourite_last_used", used.put(app.favouriteKey(), System.currentTimeMillis()).toString()).apply()
            return true
        }

        /** A dimmed game (the day's time is used up) does not open. */
        @JvmStatic fun onAppTileChosen(a: FavouritesActivity, tile: FavouriteTile.App): Any {
            // A dimmed tile shows the time-up toast and returns false without opening anything.
            if (tile.dimmed) {
                Toast.makeText(a, R.string.favourites_time_up, Toast.LENGTH_LONG).show()
                return false
            }
            return ActivityCallSupplier(a, 5, tile.app).invoke()
        }

        /**
         * Once installed is set, the store is not tried even if opening fails, because false is
         * not null.
         */
        @JvmStatic fun onSponsorTileChosen(a: FavouritesActivity, tile: FavouriteTile.Sponsor): Any =
            tile.installed?.let { onAppChosen(a, it) } ?: getFromStore(a, tile.app.packageName)

        /**
         * The store page is tried only when launching the package returns false.
         */
        @JvmStatic fun onRecommendedTileChosen(a: FavouritesActivity, tile: FavouriteTile.Recommended): Any =
            PhoneLauncher.launchPackage(a, tile.game.packageName) || getFromStore(a, tile.game.packageName)

        /** One of Chiami's apps: open it, else its page in the app, else its store page. */
        @JvmStatic fun onOwnAppTileChosen(a: FavouritesActivity, tile: FavouriteTile.OwnApp): Any {
            // Order: the installed app, then the app's own page in WebAppActivity, then the store
            // when there is no page URL.
            tile.installed?.let { return onAppChosen(a, it) }
            val page = tile.app.pageUrl ?: return getFromStore(a, tile.app.packageName)
            a.startActivity(WebAppActivity.intent(a, page, tile.app.name))
            return true
        }

        /** The PIN check before adding in kids mode. */
        @JvmStatic fun onPinCheckResult(a: FavouritesActivity, result: ActivityResult) {
            // Any other result, such as a cancelled or wrong PIN, leaves the list unchanged.
            if (result.resultCode == Activity.RESULT_OK) a.chooseApps()
        }

        /**
         * Unticking removes every saved favourite with the same favouriteKey, saves the list,
         * reloads and always returns true.
         */
        @JvmStatic fun onAppCheckChanged(a: FavouritesActivity, app: LaunchableApp, checked: Boolean): Any {
            if (checked) return ResultDispatcher(6, a).invoke(app)
            saveFavourites(a, a.mode, getFavourites(a, a.mode).filter { it.favouriteKey() != app.favouriteKey() })
            a.reload()
            return true
        }

        /**
         * Called on the IO dispatcher from reload.
         */
        @JvmStatic fun loadFavourites(source: FavouritesSource): Any = getFavourites(source.activity, source.mode)

        /**
         * The adapter's tap and long-press callbacks lead back to the activity's private tile
         * handlers.
         */
        @JvmStatic fun createFavouritesAdapter(a: FavouritesActivity): Any =
            FavouritesAdapter(a.lifecycleScope, R.drawable.ic_apps, a.getString(R.string.favourites_more_games), R.drawable.ic_recommended,
                { a.onTileTapped(it) }, { a.onTileLongPressed(it) })

        /**
         * The grid reloads whether or not addFavourite reports the app as added.
         */
        @JvmStatic fun onFavouritePicked(a: FavouritesActivity, app: LaunchableApp): Any {
            val added = addFavourite(a, a.mode, app)
            a.reload()
            return added
        }

        /**
         * Returns the store result and shows a toast when no store page could be opened.
         */
        private fun getFromStore(a: FavouritesActivity, packageName: String): Boolean =
            KidsSafety.openStorePage(a, packageName).also { if (!it) PhoneLauncher.showToast(a) }
    }
}
