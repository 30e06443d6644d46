/*
 * Binds each app in a fixed list to a tile showing its label and icon, reusing the favourites tile
 * holder. Icons load off the main thread through the given scope and are kept in a map keyed by
 * package and activity name, so a tile bound again after its icon arrived shows it at once. The
 * companion's static handlers hand an app to the click and long-press callbacks given to the
 * constructor.
 */
package com.fentaza.chiami.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppIconLoader
import app.contacts.LaunchableApp
import app.databinding.TileBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The tiles of the all-apps grid (AppDrawerActivity): icon and name; a tap or long press hands the app on. */
class AppDrawerAdapter(
    private val scope: CoroutineScope,
    private val apps: List<LaunchableApp>,
    private val onClick: (LaunchableApp) -> Any?,
    private val onLongPress: (LaunchableApp) -> Unit,
) : RecyclerView.Adapter<FavouritesAdapter.Holder>() {

    /**
     * Icons already loaded, keyed by package/activity. An entry is added only after a load
     * succeeds and is never removed, so the map grows with the apps shown.
     */
    private val icons = HashMap<String, Drawable>()

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FavouritesAdapter.Holder(TileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FavouritesAdapter.Holder, position: Int) {
        val app = apps[position]
        val views = holder.binding
        views.badge.visibility = View.GONE
        views.label.text = app.label
        views.tileView.contentDescription = app.label
        views.tileView.setOnClickListener(MultiTargetClickListener(this, 7, app))
        views.tileView.setOnLongClickListener(TileLongClickListener(onLongPress, 1, app))
        // The tag keeps a late icon off a recycled tile.
        val key = app.packageName + "/" + app.activityName
        views.tileView.tag = key
        // Setting the cached icon, or null, also clears any icon a recycled tile still shows from
        // its previous app.
        views.icon.setImageDrawable(icons[key])
        if (icons[key] != null) return
        scope.launch {
            // A null icon ends the load without caching anything, so the next bind of this app
            // tries again.
            val icon = withContext(Dispatchers.IO) { AppIconLoader.load(views.root.context, app) } ?: return@launch
            icons[key] = icon
            if (views.tileView.tag == key) views.icon.setImageDrawable(icon)
        }
    }

    companion object {
        @JvmStatic fun onAppClick(adapter: AppDrawerAdapter, app: LaunchableApp, view: View) {
            adapter.onClick(app)
        }

        /** A long press hands the app to [onLongPress]. */
        @JvmStatic fun onAppLongClick(onLongPress: (LaunchableApp) -> Unit, app: LaunchableApp, view: View): Boolean {
            onLongPress(app)
            // Returning true marks the long press as consumed.
            return true
        }
    }
}
