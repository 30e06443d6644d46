package com.fentaza.chiami.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.chiami.R
import app.contacts.AppIconLoader
import app.contacts.LaunchableApp
import app.core2.RemoteBitmapLoader
import app.core2.SharedCaches
import app.databinding.TileBinding
import app.databinding.TwoLineViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The favourites grid adapter: full-width header rows and tappable tiles.
 *
 * What the store tile ([FavouriteTile.Store]) shows, and what a tap or long press on a tile
 * does, are passed in as constructor parameters.
 */
class FavouritesAdapter(
    private val scope: CoroutineScope,
    private val placeholderIcon: Int,
    private val storeLabel: String,
    private val storeIcon: Int,
    private val onTapped: (FavouriteTile) -> Unit,
    private val onLongPressed: (FavouriteTile) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** A bound grid tile row — see [binding]. */
    class Holder(val binding: TileBinding) : RecyclerView.ViewHolder(binding.root)

    /** A full-width header label row — see [binding]. */
    class HeaderHolder(val binding: TwoLineViews) : RecyclerView.ViewHolder(binding.root)

    private var items: List<FavouriteTile> = emptyList()

    /** Loaded app icons, keyed by package and activity name. */
    private val iconCache = HashMap<String, android.graphics.drawable.Drawable>()

    /**
     * Header rows use view type 1 and tiles 0. This must stay in step with the viewType == 1 check
     * in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is FavouriteTile.Header) TYPE_HEADER else TYPE_TILE

    override fun getItemCount(): Int = items.size

    fun submit(tiles: List<FavouriteTile>) {
        // Every row is rebound after this, and there is no diffing. The adapter reads the list it
        // was given, so the caller should not change that list afterwards.
        items = tiles
        notifyDataSetChanged()
    }

    /** Whether the tile at [position] is a header row; false past the end of the list. */
    fun isFullWidth(position: Int): Boolean = items.getOrNull(position) is FavouriteTile.Header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val binding = TwoLineViews.inflate(inflater, parent, false)
            HeaderHolder(binding)
        } else {
            val binding = TileBinding.inflate(inflater, parent, false)
            Holder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HeaderHolder && item is FavouriteTile.Header) {
            bindHeader(holder, item)
            return
        }
        // An item bound to a holder of the wrong type gets no binding. A header item on a tile
        // holder still falls through to the click listeners below.
        if (holder !is Holder) return
        val binding = holder.binding
        // The badge and tint are reset because only some tile kinds set them. A recycled holder
        // would otherwise keep them from its previous tile.
        binding.badge.visibility = android.view.View.GONE
        binding.icon.imageTintList = null
        // Reset to the fresh-holder defaults — holders are recycled across tiles, so clear
        // what the previous bind left behind. The tag doubles as a "still wanted?" marker for
        // the async icon loads below — a stale result must not land on a recycled tile.
        binding.tileView.tag = null
        binding.tileView.alpha = 1f
        when (item) {
            is FavouriteTile.Header -> Unit

            is FavouriteTile.Sponsor -> {
                binding.label.text = item.app.name
                binding.badge.visibility = android.view.View.VISIBLE
                // The badge's text is part of the tile's one description.
                binding.tileView.contentDescription =
                    item.app.name.orEmpty() + ". " + binding.badge.text
                // When nothing is installed, the placeholder shows and no load starts. The tag
                // stays null, so no earlier load paints over it.
                item.installed
                    ?.let { showIcon(holder, it) }
                    ?: binding.icon.setImageResource(placeholderIcon)
            }

            FavouriteTile.Store -> {
                binding.label.text = storeLabel
                binding.tileView.contentDescription = storeLabel
                binding.icon.setImageResource(storeIcon)
            }

            is FavouriteTile.App -> {
                binding.label.text = item.app.label
                // A dimmed tile says so in its description too, not only through its alpha.
                binding.tileView.contentDescription =
                    if (item.dimmed) holder.itemView.context.getString(R.string.number_locked, item.app.label) else item.app.label
                // Only dimmed tiles change alpha. Other tiles keep the 1f set above.
                if (item.dimmed) binding.tileView.alpha = DIMMED_ALPHA
                // The "web" pseudo-app has no installed icon to load.
                if (item.app.packageName == "web") {
                    // Keep the tag null so that an earlier load still in flight on this holder
                    // cannot replace the fixed icon.
                    binding.tileView.tag = null
                    binding.icon.setImageResource(R.drawable.ic_public)
                } else {
                    showIcon(holder, item.app)
                }
            }

            is FavouriteTile.Recommended -> {
                binding.label.text = item.game.name
                binding.tileView.contentDescription = holder.itemView.context.getString(R.string.favourites_sponsored, item.game.name)
                showRemoteIcon(holder, item.game.iconUrl, R.drawable.ic_recommended)
            }

            is FavouriteTile.OwnApp -> {
                binding.label.text = item.app.name
                // Title first, then the subtitle as a continuation when there is one.
                binding.tileView.contentDescription =
                    if (item.app.note.isEmpty()) {
                        item.app.name
                    } else {
                        item.app.name + ". " + item.app.note
                    }
                item.installed
                    ?.let { showIcon(holder, it) }
                    ?: showRemoteIcon(holder, item.app.iconUrl, R.drawable.ic_apps)
            }
        }
        // Clicks go to the whole tile, not only its label.
        binding.tileView.setOnClickListener { onTapped(item) }
        // Returning true consumes the long press, so a tap is not also delivered after it.
        binding.tileView.setOnLongClickListener {
            onLongPressed(item)
            true
        }
    }

    /** A label row in the style its [FavouriteTile.HeaderStyle] asks for. */
    private fun bindHeader(
        holder: HeaderHolder,
        header: FavouriteTile.Header,
    ) {
        val label = holder.binding.primaryText
        val ctx = label.context
        label.text = header.text
        // Every branch sets the background, padding, typeface, size and colour. A recycled header
        // holder may have been bound to another style, so any property left unset would carry over
        // from that style.
        when (header.style) {
            FavouriteTile.HeaderStyle.SECTION -> {
                label.background = null
                label.setPadding(0, 0, 0, 0)
                label.setTypeface(null, android.graphics.Typeface.BOLD)
                label.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_PX,
                    ctx.resources.getDimension(R.dimen.badge_text_floor),
                )
                label.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.on_surface_variant))
            }
            FavouriteTile.HeaderStyle.NOTE -> {
                label.background = null
                label.setPadding(0, 0, 0, 0)
                label.setTypeface(null, android.graphics.Typeface.NORMAL)
                label.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_PX,
                    ctx.resources.getDimension(R.dimen.text_size_floor),
                )
                label.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.on_surface))
            }
            FavouriteTile.HeaderStyle.BANNER -> {
                label.setBackgroundResource(R.drawable.badge_background)
                val pad = ctx.resources.getDimensionPixelSize(R.dimen.badge_padding)
                label.setPadding(pad, pad, pad, pad)
                label.setTypeface(null, android.graphics.Typeface.BOLD)
                label.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_PX,
                    ctx.resources.getDimension(R.dimen.badge_text_floor),
                )
                label.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.badge_foreground))
            }
            FavouriteTile.HeaderStyle.CHEER -> {
                // The same chrome as the banner, in its own colour.
                label.setBackgroundResource(R.drawable.badge_background)
                val pad = ctx.resources.getDimensionPixelSize(R.dimen.badge_padding)
                label.setPadding(pad, pad, pad, pad)
                label.setTypeface(null, android.graphics.Typeface.BOLD)
                label.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_PX,
                    ctx.resources.getDimension(R.dimen.badge_text_floor),
                )
                label.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.cheer))
            }
        }
    }

    private fun showIcon(
        holder: Holder,
        item: LaunchableApp,
    ) {
        // The key is package name, then "/", then activity name. For example, "com.example" and
        // ".Main" give "com.example/.Main".
        val key = item.packageName + "/" + item.activityName
        holder.binding.tileView.tag = key
        // A cached icon is shown at once, without a load.
        iconCache[key]?.let {
            holder.binding.icon.setImageDrawable(it)
            return
        }
        // Blank the icon while loading so the previous tile's icon does not show under this label.
        holder.binding.icon.setImageDrawable(null)
        val context = holder.itemView.context
        scope.launch {
            // A null icon leaves the tile blank and nothing is cached, so the next bind of this
            // tile tries the load again.
            val icon = withContext(Dispatchers.IO) { AppIconLoader.load(context, item) } ?: return@launch
            // Entries are only ever added here and never removed, so the cache lasts as long as
            // the adapter.
            iconCache[key] = icon
            // Only paint if the holder still shows this tile; it may have been recycled.
            if (holder.binding.tileView.tag == key) holder.binding.icon.setImageDrawable(icon)
        }
    }

    private fun showRemoteIcon(
        holder: Holder,
        url: String?,
        @androidx.annotation.DrawableRes fallback: Int,
    ) {
        // The fallback shows first. It stays if the URL is null, or if the load returns null.
        holder.binding.icon.setImageResource(fallback)
        if (url == null) return
        // Same tag check as [showIcon]; a bitmap already in [SharedCaches] is shown at once.
        holder.binding.tileView.tag = "url:$url"
        SharedCaches.cache[url]?.let {
            holder.binding.icon.setImageBitmap(it)
            return
        }
        scope.launch {
            // The loader puts what it fetched into SharedCaches, and marks a URL that failed there.
            @Suppress("UNCHECKED_CAST")
            val bitmap = withContext(Dispatchers.IO, RemoteBitmapLoader(url, null) as suspend CoroutineScope.() -> android.graphics.Bitmap?) ?: return@launch
            if (holder.binding.tileView.tag == "url:$url") holder.binding.icon.setImageBitmap(bitmap)
        }
    }

    companion object {
        /** What a tap and a long press on a tile do; the Java click dispatchers call these. */
        @JvmStatic
        fun dispatchTap(adapter: FavouritesAdapter, tile: FavouriteTile, view: android.view.View) = adapter.onTapped(tile)

        @JvmStatic
        fun dispatchLongPress(adapter: FavouritesAdapter, tile: FavouriteTile, view: android.view.View): Boolean {
            adapter.onLongPressed(tile)
            return true
        }

        private const val TYPE_TILE = 0
        private const val TYPE_HEADER = 1

        /**
         * At this value, a dimmed tile is drawn at 35% opacity.
         */
        private const val DIMMED_ALPHA = 0.35f
    }
}
