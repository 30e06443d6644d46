/*
 * Shows one app bin as a four-column grid of tiles built in code, under a header that has a back
 * button and the bin's title. The bin id comes in as an intent extra, and the screen closes at
 * once if it is missing. Every resume calls reload. Reload rebuilds the tile list from three parts
 * in order: the bin's sponsor (standard mode only), the bin's stored entries resolved through
 * FrontRowEntries, and a closing Add tile. Adding through the picker or removing through the
 * long-press menu writes BinStore and then reloads, so the grid always follows the stored list.
 */
package com.fentaza.chiami.ui

import com.fentaza.chiami.R
import app.contacts.AppEntry
import app.contacts.AppHelpers
import app.contacts.AppMode
import app.contacts.FrontRowEntries
import app.contacts.SponsoredApp
import app.contacts.ThemeColors
import app.contacts.getAppMode
import app.contacts.getThemeColour
import app.core2.EdgeToEdgeHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import app.lock.PhoneLauncher
import app.core.BinStore
import androidx.core.widget.ImageViewCompat as TintHelper

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * An app bin's contents: in standard mode its sponsored tile first, then the apps added to the
 * bin, then an "Add app" tile that lets you put any installed app in the bin.
 */
class AppBinActivity : BaseActivity() {
  /**
   * Set once in onCreate from the intent extra. Every BinStore read and write and the title lookup
   * use it, and the value "games" also changes the picker and the title.
   */
  private lateinit var binId: String
  /**
   * Loaded once in onCreate, so tiles that the adapter creates later all use the palette from when
   * the screen started.
   */
  private lateinit var colors: ThemeColors
  /**
   * Assigned in onCreate before the first onResume, which reload needs when it notifies the
   * adapter.
   */
  private lateinit var grid: RecyclerView

  // What the grid shows.
  sealed class Tile {
    class App(val item: AppEntry) : Tile()
    class Sponsor(val app: SponsoredApp) : Tile()
    /**
     * A single object, so every list ends with the same Add tile, and the when in onBindViewHolder
     * matches it by identity rather than by type.
     */
    object Add : Tile()
  }

  /**
   * Replaced as a whole by reload and empty until the first resume. The adapter reads it directly
   * for both the count and the binding.
   */
  private var tiles: List<Tile> = emptyList()

  /** A tile's views: an icon or a text symbol, a label under it, and the sponsor badge. */
  inner class Holder(val box: LinearLayout) : RecyclerView.ViewHolder(box) {
    // These casts depend on the child order set in onCreateViewHolder: image, symbol, label,
    // badge. Reordering the addView calls there breaks them.
    val icon: ImageView = box.getChildAt(0) as ImageView
    val symbol: TextView = box.getChildAt(1) as TextView
    val label: TextView = box.getChildAt(2) as TextView
    val badge: TextView = box.getChildAt(3) as TextView
  }

  inner class TileAdapter : RecyclerView.Adapter<Holder>() {
    override fun getItemCount() = tiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
      val density = resources.displayMetrics.density
      val box =
          LinearLayout(this@AppBinActivity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding((4 * density).toInt(), (10 * density).toInt(), (4 * density).toInt(), (10 * density).toInt())
            isClickable = true
            isFocusable = true
            // Android supplies this control's pressed feedback.
            setBackgroundResource(android.R.drawable.list_selector_background)
          }
      // Sizes are dp scaled by density and truncated to pixels. For example, at density 2.0 the 52
      // dp tile is 104 px and the 10 dp vertical padding is 20 px.
      val tileSize = (52 * density).toInt()
      box.addView(
          ImageView(this@AppBinActivity),
          LinearLayout.LayoutParams(tileSize, tileSize),
      )
      // The text fallback shown in place of the image when there is no drawable. It is the same
      // square size and sits on the themed card background.
      box.addView(
          TextView(this@AppBinActivity).apply {
            gravity = Gravity.CENTER
            textSize = 26f
            setTextColor(colors.tileText)
            background = HomePaint.card(this@AppBinActivity, colors)
          },
          LinearLayout.LayoutParams(tileSize, tileSize),
      )
      box.addView(
          TextView(this@AppBinActivity).apply {
            gravity = Gravity.CENTER
            textSize = 13f
            maxLines = 2
            setTextColor(colors.tileText)
            setPadding(0, (6 * density).toInt(), 0, 0)
          },
      )
      // The sponsor badge is created for every tile, but binding hides it except on sponsor tiles.
      box.addView(
          TextView(this@AppBinActivity).apply {
            gravity = Gravity.CENTER
            textSize = 11f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(colors.subtitle)
            text = getString(R.string.bin_sponsored_game)
          },
      )
      // Full cell width, so the centred content sits in the middle of its grid column.
      box.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
          RecyclerView.LayoutParams.WRAP_CONTENT)
      return Holder(box)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
      // Holders are recycled, so the badge and the long-press listener are reset first. Otherwise
      // a holder last used for a sponsor or app tile would keep them. Click listeners need no
      // reset because every branch sets one.
      holder.badge.visibility = View.GONE
      holder.box.setOnLongClickListener(null)
      when (val tile = tiles[position]) {
        is Tile.App -> {
          show(holder, tile.item.icon, tile.item.subtitle, tile.item.label)
          holder.box.setOnClickListener { openApp(tile) }
          holder.box.setOnLongClickListener { itemMenu(tile.item); true }
        }
        is Tile.Sponsor -> {
          // getApplicationIcon throws for a package that is not installed. runCatching turns that
          // into null, and the tile then shows the first letter of the name instead.
          val icon =
              runCatching { packageManager.getApplicationIcon(tile.app.packageName) }.getOrNull()
          show(holder, icon, tile.app.name?.take(1), tile.app.name)
          holder.badge.visibility = View.VISIBLE
          holder.box.setOnClickListener { openSponsor(tile.app) }
        }
        Tile.Add -> {
          show(holder, null, "+", getString(R.string.bin_add_app))
          holder.box.setOnClickListener { addApp() }
        }
      }
    }

    private fun show(holder: Holder, icon: Drawable?, symbol: String?, label: String?) {
      // Exactly one of image and symbol is visible: a null drawable hides the image and shows the
      // symbol text. The label also becomes the content description.
      holder.icon.visibility = if (icon != null) View.VISIBLE else View.GONE
      holder.icon.setImageDrawable(icon)
      holder.symbol.visibility = if (icon == null) View.VISIBLE else View.GONE
      holder.symbol.text = symbol
      holder.label.text = label
      holder.box.contentDescription = label
    }
  }

  private fun openApp(tile: Tile.App) {
    if (!FrontRowEntries.launchEntry(this@AppBinActivity, tile.item.entry)) {
      // The entry could not be launched.
      Toast.makeText(this@AppBinActivity, R.string.bin_launch_failed, Toast.LENGTH_LONG).show()
    }
  }

  private fun addApp() {
    // The callback gets the chosen app. games is true only for the "games" bin. Entries are stored
    // as "app:" followed by the package name, the same form that resolveEntry reads back in
    // reload.
    AppPicker.show(this, getString(R.string.bin_add_app), games = binId == "games") { addPicked(it) }
  }

  private fun addPicked(app: AppPicker.PhoneApp) {
    val item = "app:${app.packageName}"
    // Adding the same app twice is a no-op rather than a duplicate tile.
    val current = BinStore.loadBinApps(this, binId)
    if (item !in current) {
      BinStore.saveBinApps(this, binId, current + item)
    }
    // Reloads even when nothing was added, so the grid always shows what BinStore holds.
    reload()
  }

  /** Long-press menu for an app in this bin: put it on Home or remove it from the bin. */
  private fun itemMenu(item: AppEntry) {
    // The chosen index follows the array order: 0 puts the entry on Home and 1 removes it from
    // this bin.
    AlertDialogBuilder(this)
        .setTitle(item.label)
        .setItems(arrayOf(getString(R.string.home_add_home), getString(R.string.bin_remove_app))) {
            _: DialogInterface, which: Int ->
          when (which) {
            0 -> putOnHome(this, item.entry, item.label.orEmpty())
            1 -> {
              // Reads the stored list fresh instead of using tiles, and List minus drops the first
              // equal entry string. Duplicates cannot pile up because addApp skips existing
              // entries.
              BinStore.saveBinApps(this, binId, BinStore.loadBinApps(this, binId) - item.entry)
              reload()
            }
          }
        }
        .setNegativeButton(R.string.bin_menu_cancel, null)
        .show()
  }

  /** Installed → launch it; otherwise its store page, falling back to the web page. */
  private fun openSponsor(app: SponsoredApp) {
    val pkg = app.packageName
    // A launch intent exists only for an installed app, so this case opens the app directly.
    if (packageManager.getLaunchIntentForPackage(pkg) != null) {
      PhoneLauncher.launchPackage(this, pkg)
    } else {
      // The market scheme needs a store app to handle it. When startIntent reports failure, the
      // https store page is tried next.
      val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
      if (!PhoneLauncher.startIntent(this, market)) {
        PhoneLauncher.startIntent(
            this,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")),
        )
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a bin id there is nothing to show, so the activity finishes and returns before
    // colors and grid are set. Finishing inside onCreate skips onResume, so reload never sees them
    // unset.
    binId = intent.getStringExtra(EXTRA_BIN) ?: run {
      finish()
      return
    }
    colors = getThemeColour(this)
    val density = resources.displayMetrics.density

    val root =
        LinearLayout(this).apply {
          orientation = LinearLayout.VERTICAL
          setBackgroundColor(colors.background)
        }

    val head =
        LinearLayout(this).apply {
          orientation = LinearLayout.HORIZONTAL
          gravity = Gravity.CENTER_VERTICAL
          setBackgroundColor(colors.surface)
          setPadding((8 * density).toInt(), (8 * density).toInt(), (16 * density).toInt(),
              (12 * density).toInt())
        }
    head.addView(
        ImageButton(this).apply {
          setImageResource(R.drawable.ic_ab_back)
          TintHelper.setImageTintList(this, ColorStateList.valueOf(colors.accent))
          background = null
          contentDescription = getString(R.string.core2_nav_back)
          setOnClickListener { finish() }
        },
        LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()),
    )
    head.addView(
        TextView(this).apply {
          text = title()
          textSize = 24f
          setTypeface(typeface, android.graphics.Typeface.BOLD)
          setTextColor(colors.accent)
        },
    )
    root.addView(head)
    EdgeToEdgeHelper.applyInsetsPaddingDefaults(head, true, false, true)

    grid =
        RecyclerView(this).apply {
          // Four columns, with one tile per cell.
          layoutManager = GridLayoutManager(this@AppBinActivity, 4)
          setPadding((8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt(),
              (24 * density).toInt())
          // Turning clipping off lets tiles scroll through the padding instead of being cut off at
          // its edge.
          clipToPadding = false
          adapter = TileAdapter()
        }
    // Height 0 with weight 1 makes the grid fill whatever height the header leaves.
    root.addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    EdgeToEdgeHelper.applyInsetsPaddingDefaults(grid, false, true, true)
    setContentView(root)
  }

  override fun onResume() {
    super.onResume()
    // Reloading on every resume picks up app mode and stored bin changes made while the screen was
    // away.
    reload()
  }

  private fun reload() {
    val sponsor = ArrayList<Tile>()
    // A sponsor tile appears only in standard mode, and only when the sponsor map has an entry for
    // this bin id.
    if (getAppMode(this) == AppMode.STANDARD) {
      AppHelpers.getSponsors(this).byBin[binId]?.let { sponsor.add(Tile.Sponsor(it)) }
    }
    val user =
        BinStore.loadBinApps(this, binId).mapNotNull { FrontRowEntries.resolveEntry(this, it) }
    // The order is fixed: at most one sponsor, then user apps in stored order, then Add. For
    // example, a sponsor plus two stored apps gives four tiles, with Add at position 3.
    tiles = sponsor + user.map { Tile.App(it) } + listOf(Tile.Add)
    // The whole list is replaced at once, so the full data-set notify is used rather than
    // item-level updates.
    grid.adapter?.notifyDataSetChanged()
  }

  /** A custom bin shows its label; the games bin keeps its own name. */
  private fun title(): String =
      if (binId == "games") getString(R.string.bin_games_title)
      else BinStore.loadCustomBins(this).firstOrNull { it.itemId == binId }?.itemName
          ?: getString(R.string.bin_title_default)

  companion object {
    private const val EXTRA_BIN = "bin"

    // Callers build the launching intent here, so the extra key stays private to this class.
    fun intent(context: Context, binId: String) =
        Intent(context, AppBinActivity::class.java).putExtra(EXTRA_BIN, binId)

    // The handlers the Java click dispatchers call (AppBinClickListener, MultiTargetClickListener,
    // TileLongClickListener, ResultDispatcher); those name the adapter's ones as TileAdapter's.
    @JvmStatic fun onBackClick(activity: AppBinActivity, view: View) = activity.finish()
    @JvmStatic fun onAppPicked(activity: AppBinActivity, app: AppPicker.PhoneApp): Any = activity.addPicked(app)
    @JvmStatic fun onAddClick(activity: AppBinActivity, view: View) = activity.addApp()
    @JvmStatic fun onAppClick(activity: AppBinActivity, tile: Tile.App, view: View) = activity.openApp(tile)
    @JvmStatic fun onSponsorClick(activity: AppBinActivity, tile: Tile.Sponsor, view: View) = activity.openSponsor(tile.app)
    @JvmStatic fun onAppLongClick(activity: AppBinActivity, tile: Tile.App, view: View): Boolean {
      activity.itemMenu(tile.item)
      return true
    }
  }
}
