package com.fentaza.chiami.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.contacts.Face
import app.contacts.ThemeColors
import app.core2.BitmapCache
import app.databinding.SplitFaceViews
import app.lock.Initials
import com.fentaza.chiami.view.CircleFaceView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The grid of faces below the family row: each cell is a round face with the name under it.
 *
 * A tap activates the face ([onActivate]); with [holdMs] above 0 the finger must have stayed on
 * the face that long, so a brush in passing does nothing. A long press picks the face up: moved
 * to another cell it is dropped there and the new order goes to [onDragEnded]; let go in place,
 * it opens the face's settings ([onSettings]). Sample faces (negative ids) show the sample label
 * for a name and stay where they are.
 */
class FaceGridAdapter(
    private val scope: CoroutineScope,
    private val onActivate: (Face) -> Unit,
    private val onSettings: (Face) -> Unit,
    private val onDragEnded: (List<Face>) -> Unit,
) : RecyclerView.Adapter<FaceGridAdapter.Holder>() {

    private val faces = ArrayList<Face>()
    private var sampleLabel = ""
    // The home screen's description of a face for the current mode; the face's name until attached.
    private var describe: (Face) -> String = { it.displayName }
    private var touchHelper: ItemTouchHelper? = null

    /** The largest face diameter in pixels; 0 lets the face fill its cell. */
    var maxDiameterPx: Int = 0
    /** The largest name text size in pixels; 0 keeps the normal size. */
    var nameMaxPx: Int = 0
    var colors: ThemeColors = ThemeColors.LIGHT_BLUE
    var nameColor: Int = Color.BLACK
    var ringColor: Int = Color.TRANSPARENT
    var ringWidthDp: Float = 0f
    /** How long a face must be held before a tap activates it; 0 for any tap. */
    var holdMs: Long = 0L
    /** Faces on one page of the wall: two rows of half as many columns. */
    var perPage: Int = 4
    /** A page's height in pixels (the wall's scroll view); 0 while it is not laid out. */
    var pageHeightPx: Int = 0

    fun setSampleLabel(label: String) {
        sampleLabel = label
        notifyDataSetChanged()
    }

    fun submit(list: List<Face>) {
        faces.clear()
        faces.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = faces.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        (recyclerView.context as? FaceWallActivity)?.let { describe = DescribeFace(it) }
        touchHelper = ItemTouchHelper(DragCallback()).also { it.attachToRecyclerView(recyclerView) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val pad = (6 * density).toInt()
            setPadding(pad, pad, pad, pad)
            isClickable = true
            isFocusable = true
        }
        val frame = FrameLayout(context)
        val face = CircleFaceView(context)
        frame.addView(face, FrameLayout.LayoutParams(0, 0, Gravity.CENTER))
        cell.addView(frame, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val name = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        cell.addView(name, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = (4 * density).toInt()
        })
        return Holder(cell, face, name)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val face = faces[position]
        val sample = face.contactId < 0L
        holder.face = face
        sizeCell(holder.faceView, holder.nameText)
        holder.faceView.setRing(ringColor, ringWidthDp)
        holder.faceView.setLook(face.look)
        holder.faceView.setNameLabel(null)
        holder.nameText.text = if (sample) sampleLabel else face.displayName
        holder.nameText.setTextColor(nameColor)
        holder.itemView.contentDescription = describe(face)

        val path = face.photoPath
        holder.faceView.tag = path
        holder.faceView.setFaceBitmap(null)
        if (path.isNullOrEmpty()) {
            holder.faceView.setNameText(if (sample) "" else Initials.firstName(face.displayName))
            holder.faceView.setInitialsColor(if (colors.isDark) colors.accent else colors.muted)
        } else {
            val cached = BitmapCache.getCachedBitmap(path, PHOTO_PX)
            if (cached != null) {
                holder.faceView.setFaceBitmap(cached)
            } else {
                scope.launch {
                    val bitmap = BitmapCache.loadBitmapAsync(path, PHOTO_PX)
                    // The cell may have been rebound to another face while the photo loaded.
                    if (bitmap != null && holder.faceView.tag == path) holder.faceView.setFaceBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Sizes the cell to half a page's height, the face to its cell (one of [perPage] / 2 columns)
     * but not below 48dp, within [maxDiameterPx], and the name within [nameMaxPx].
     */
    private fun sizeCell(faceView: CircleFaceView, nameText: TextView) {
        val itemView = nameText.parent as View
        val grid = itemView.parent as? RecyclerView
        val res = itemView.resources
        var textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, NAME_SP, res.displayMetrics)
        if (nameMaxPx > 0) textPx = minOf(textPx, nameMaxPx.toFloat())
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx)
        val cellWidth = (grid?.width?.takeIf { it > 0 } ?: res.displayMetrics.widthPixels) / (perPage / 2)
        var diameter = cellWidth - itemView.paddingLeft - itemView.paddingRight
        // Two rows fill a page: the face leaves room in its row for the name under it.
        val row = pageHeightPx / 2
        itemView.minimumHeight = row
        if (row > 0) {
            nameText.measure(0, 0)
            val nameRoom = nameText.measuredHeight + (nameText.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // Never below a touch target's size: where two such rows do not fit, the wall scrolls.
            val floor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_FACE_DP, res.displayMetrics).toInt()
            diameter = minOf(diameter, maxOf(floor, row - itemView.paddingTop - itemView.paddingBottom - nameRoom))
        }
        if (maxDiameterPx > 0) diameter = minOf(diameter, maxDiameterPx)
        val lp = faceView.layoutParams
        if (lp.width != diameter || lp.height != diameter) {
            lp.width = diameter
            lp.height = diameter
            faceView.layoutParams = lp
        }
    }

    inner class Holder(
        cell: View,
        val faceView: CircleFaceView,
        val nameText: TextView,
    ) : RecyclerView.ViewHolder(cell) {
        var face: Face? = null
        private var downAt = 0L

        init {
            @SuppressLint("ClickableViewAccessibility")
            cell.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) downAt = SystemClock.uptimeMillis()
                false
            }
            cell.setOnClickListener { face?.let { tap(it) } }
            cell.setOnLongClickListener { face?.let { press(it) } ?: false }
        }

        fun tap(tapped: Face) {
            // A keyboard or accessibility click has no touch to time and always counts.
            val held = if (downAt == 0L) Long.MAX_VALUE else SystemClock.uptimeMillis() - downAt
            downAt = 0L
            if (held >= holdMs) onActivate(tapped)
        }

        fun press(pressed: Face): Boolean {
            downAt = 0L
            val helper = touchHelper
            // Sample faces are not moved; a long press on one opens settings (the add flow).
            if (helper == null || pressed.contactId < 0L) onSettings(pressed) else helper.startDrag(this)
            return true
        }
    }

    /** Moves a picked-up face among the real faces; a drop in place opens its settings instead. */
    private inner class DragCallback : ItemTouchHelper.Callback() {
        private var moved = false

        override fun isLongPressDragEnabled(): Boolean = false

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0)

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from < 0 || to < 0 || faces[to].contactId < 0L) return false
            faces.add(to, faces.removeAt(from))
            notifyItemMoved(from, to)
            moved = true
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val face = (viewHolder as Holder).face ?: return
            if (moved) onDragEnded(ArrayList(faces)) else onSettings(face)
            moved = false
        }
    }

    companion object {
        private const val NAME_SP = 16f
        private const val MIN_FACE_DP = 48f
        private const val PHOTO_PX = 300

        @JvmStatic fun onFaceClick(adapter: FaceGridAdapter, face: Face, view: View) = holderOf(view).tap(face)
        @JvmStatic fun onFaceLongClick(adapter: FaceGridAdapter, face: Face, view: View): Boolean = holderOf(view).press(face)
        @JvmStatic fun sizeCell(views: SplitFaceViews, adapter: FaceGridAdapter) = adapter.sizeCell(views.faceView, views.nameText)

        // The cell's holder, for a view that is one of the grid's cells.
        private fun holderOf(cell: View) = (cell.parent as RecyclerView).getChildViewHolder(cell) as Holder
    }
}
