/*
 * Shows an editable square picture made of a source bitmap drawn through a warp mesh, crayon
 * strokes over it and stickers on top, and turns touches into new FunnyState values. Every
 * committed edit goes through apply, which pushes the previous state on a bounded undo stack,
 * starts filtering the source on a coroutine scope the view owns, and notifies listeners; start
 * and undo replace the state without pushing. During a gesture the work lives in liveMesh,
 * liveStroke or liveItems, which onDraw prefers over the state, and only touch-up commits it. The
 * same drawPicture and drawItems paint both the on-screen square and the exported bitmap in
 * render, multiplying normalised coordinates by the pixel size.
 */
package com.fentaza.chiami.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.contacts.FunnyItem
import app.contacts.MagicFilter
import app.contacts.StickerLibrary
import app.contacts.WarpGrid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * The editor's canvas: draws the picture through a warp mesh for the mirror,
 * paints the crayon live as you touch, lets you grab, scale and turn stickers.
 *
 * Two coordinate systems are in play and the easy bug is mixing them:
 *
 *  - **Normalised** — the picture is a unit square, stickers live at `x,y 0‥1`
 *    and strokes store `0‥1` points. Everything at rest is stored this way.
 *  - **Pixels** — while drawing, where [drawPicture] and [drawItems] multiply by
 *    the view's square on the fly, and while hit-testing stickers.
 *
 * So strokes are *kept* normalised and scaled *when drawn*.
 */
class FunnyFaceCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Picks which of touchMirror, touchDraw or touchMove gets the events in onTouchEvent.
     */
    enum class Tool { MIRROR, DRAW, MOVE }

    /**
     * Pixels per dp, so outlines, hit slop and the delete button keep the same physical size on
     * any screen.
     */
    private val density = resources.displayMetrics.density

    /**
     * Older states with the newest at the end; apply trims from the front to keep at most MAX_UNDO
     * (40), and undo pops from the end.
     */
    private val undoStack = ArrayDeque<FunnyState>()

    /** Fired whenever the picture changes. */
    var onChanged: (() -> Unit)? = null

    /** Fired with true while a magic filter is being prepared, and with false once it is done. */
    var onBusy: ((Boolean) -> Unit)? = null

    var tool: Tool = Tool.MOVE
        set(value) {
            if (field == value) return
            // A half-done gesture of the old tool is dropped without committing, so switching
            // tools mid-drag leaves the state untouched.
            cancelGesture()
            field = value
            // Only MOVE shows a selection outline, so leaving it clears the selection.
            if (value != Tool.MOVE) selected = -1
            invalidate()
        }

    /**
     * Crayon settings are copied into a LiveStroke at touch-down, so changing them mid-stroke only
     * affects the next stroke.
     */
    var crayonKind: CrayonKind = CrayonKind.COLOUR
    var crayonColor: Int = Color.parseColor("#FFFF1744")
    /**
     * A fraction of the picture side: 0.022 of a 1000 px square is a 22 px line.
     */
    var crayonWidth: Float = 0.022f

    /**
     * Index into the displayed items, or -1 for none; each set redraws so the outline follows.
     */
    var selected: Int = -1
        private set(value) {
            field = value
            invalidate()
        }

    // ---- The data that isn't drawn directly ---------------------------------

    /** Filtered versions of the pictures in play, keyed by the pair that made them. */
    private val filtered = LinkedHashMap<Pair<Bitmap, MagicFilter>, Bitmap>()

    /**
     * A copy of the state's mesh being bent by the current mirror gesture; null outside one.
     */
    private var liveMesh: WarpGrid? = null
    /**
     * The stroke under the finger, kept out of the state until touch-up.
     */
    private var liveStroke: LiveStroke? = null

    /** A scratch copy of the items during a drag, so the undo stack gets one entry per gesture. */
    private var liveItems: List<FunnyItem>? = null

    /**
     * The latest filter job; a new request cancels it before launching its own.
     */
    private var filterJob: Job? = null

    /** This view's own scope, cancelled on detach. */
    private var scope: CoroutineScope? = null

    // Touch bookkeeping.
    private var lastX = 0f
    /**
     * lastX and lastY hold the previous finger position, normalised 0‥1 in the mirror and draw
     * tools but raw view pixels in the move tool; each tool's ACTION_DOWN sets them afresh.
     */
    private var lastY = 0f
    /**
     * Normalised distance travelled since the last glitter sprinkle.
     */
    private var sparkleDistance = 0f
    /**
     * The selected sticker as it was when the second finger landed; pinch scale and turn are
     * applied to this snapshot rather than the previous frame, so small errors do not pile up.
     */
    private var pinchStartItem: FunnyItem? = null
    /**
     * Finger spacing in pixels at pinch start; ACTION_MOVE skips the pinch while it is 1 px or
     * less, which keeps the scale factor from dividing by nearly zero.
     */
    private var pinchStartDistance = 0f
    private var pinchStartAngle = 0f
    /**
     * True while one finger is moving a grabbed sticker.
     */
    private var dragging = false

    /** The square all the drawing happens in, recomputed on every draw. */
    private val box = RectF()

    // Reused on every draw.
    private val meshPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Round caps and joins hide seams between segments and let a very short segment show as a dot.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val sparklePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33000000") }
    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2.5f * density
        pathEffect = DashPathEffect(floatArrayOf(10f * density, 6f * density), 0f)
    }
    /**
     * Drawn under selectPaint with the same dash but wider and darker, so the white outline stays
     * visible on light pictures.
     */
    private val selectShadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#88000000")
        strokeWidth = 4f * density
        pathEffect = DashPathEffect(floatArrayOf(10f * density, 6f * density), 0f)
    }
    private val deleteFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFF3D57") }
    private val deleteMark = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Reused per draw for the selection outline, in the sticker's rotated frame.
     */
    private val selectRect = RectF()

    /**
     * Scratch path shared by strokes and sparkles; each draw resets it before use.
     */
    private val path = Path()
    private val clip = Path()
    /**
     * Scaled copy of the warp grid, reallocated only when the grid length changes.
     */
    private var meshBuffer = FloatArray(0)
    /**
     * Hue, saturation and value for the rainbow crayon; only the hue is rewritten per segment.
     */
    private val hsv = floatArrayOf(0f, 0.9f, 1f)

    /** Sticker images, loaded once per id. */
    private val drawables = HashMap<String, Drawable?>()

    // ---- A stroke being drawn, and its sparkles -----------------------------

    class LiveStroke(val kind: CrayonKind, val color: Int, val width: Float) {
        // Interleaved x, y pairs in normalised units.
        val points = Floats()
        // Four floats per sparkle: x, y, radius and palette index.
        val sparkles = Floats()
    }

    /** A FloatArray that grows without boxing. */
    class Floats {
        /**
         * Starts at 256 floats and doubles when full, so appends cost amortised constant time;
         * size counts the used prefix.
         */
        var data = FloatArray(256)
        var size = 0
        fun add(v: Float) {
            if (size == data.size) data = data.copyOf(size * 2)
            data[size++] = v
        }
        /**
         * Copies only the used prefix, giving the exact-length arrays a FunnyStroke keeps.
         */
        fun toArray() = data.copyOf(size)
    }

    // ---- State --------------------------------------------------------------

    val current: FunnyState? get() = state
    val canUndo: Boolean get() = undoStack.isNotEmpty()

    private var state: FunnyState? = null

    /**
     * Clears the history and selection for a fresh picture, so this first state has nothing to
     * undo to.
     */
    fun start(first: FunnyState) {
        undoStack.clear()
        selected = -1
        state = first
        prepareFilter(first)
        invalidate()
        onChanged?.invoke()
    }

    fun undo() {
        // Pops the most recently pushed state; with an empty stack the call does nothing.
        val previous = if (undoStack.isEmpty()) null else undoStack.removeLast()
        if (previous != null) {
            // Drops any gesture built on the state being replaced.
            cancelGesture()
            selected = -1
            state = previous
            prepareFilter(previous)
            invalidate()
            onChanged?.invoke()
        }
    }

    fun apply(next: FunnyState) {
        // Nothing happens before start has set a state.
        val prev = state ?: return
        // An equal state is not pushed, so a no-op edit adds no undo entry.
        if (next == prev) return
        undoStack.addLast(prev)
        while (undoStack.size > MAX_UNDO) undoStack.removeFirst()
        state = next
        // The selection survives only if its index still exists in the new item list.
        if (selected !in next.items.indices) selected = -1
        prepareFilter(next)
        invalidate()
        onChanged?.invoke()
    }

    // ---- A sticker's shape --------------------------------------------------

    private fun drawableFor(id: String): Drawable? {
        // containsKey rather than a null check, so a failed load, stored as null, is not retried
        // on every draw.
        if (drawables.containsKey(id)) return drawables[id]
        val loaded = StickerLibrary.loadSticker(context, id)
        // A private copy where the drawable allows one, else the loaded drawable itself.
        val drawable = loaded?.let { it.constantState?.newDrawable(resources)?.mutate() ?: it }
        drawables[id] = drawable
        return drawable
    }

    /** Height over width. Most stickers are square, a few are not. */
    fun aspectOf(id: String): Float {
        // Falls back to 1 when the drawable is missing or has no intrinsic size; a 100×150
        // drawable gives 1.5.
        val d = drawableFor(id) ?: return 1f
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return 1f
        return d.intrinsicHeight.toFloat() / d.intrinsicWidth
    }

    // ---- Filtering ----------------------------------------------------------

    private fun prepareFilter(target: FunnyState) {
        // A cached or unfiltered state needs no work, so busy is never raised for it.
        if (filteredFor(target) != null) return
        filterJob?.cancel()
        onBusy?.invoke(true)
        // The coroutine runs on the main thread and only the filtering moves to
        // Dispatchers.Default, so the cache and invalidate are touched on the main thread.
        filterJob = scope().launch {
            val out = withContext(Dispatchers.Default) { safeFilter(target.source, target.magic) }
            // A failed filter caches nothing, and onDraw keeps showing the unfiltered source.
            if (out != null) remember(target.source, target.magic, out)
            // Busy is cleared whether or not filtering succeeded.
            onBusy?.invoke(false)
            invalidate()
        }
    }

    /**
     * Only OutOfMemoryError is turned into null; any other exception from the filter propagates.
     */
    internal fun safeFilter(source: Bitmap, magic: MagicFilter): Bitmap? {
        return try {
            magic.filter(source)
        } catch (e: OutOfMemoryError) {
            // Out of memory: carry on without the filter.
            null
        }
    }

    private fun scope(): CoroutineScope {
        // Reuses the scope while its job is active or absent, otherwise builds a new one, so
        // filtering can start again after a detach cancelled the old scope.
        val live = scope?.takeIf { it.coroutineContext[Job]?.isActive != false }
        // SupervisorJob keeps one failed job from cancelling the scope; Main.immediate runs the
        // launch body straight away when already on the main thread.
        return live ?: CoroutineScope(SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate).also { scope = it }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A filter that a detach stopped starts again; a cached or running one does not.
        if (filterJob?.isActive != true) state?.let(::prepareFilter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A job cancelled here never clears busy itself.
        if (filterJob?.isActive == true) onBusy?.invoke(false)
        // Cancelling the scope stops the running filter; the next scope() call makes a fresh one.
        scope?.cancel()
        scope = null
    }

    private fun filteredFor(target: FunnyState): Bitmap? {
        // NONE needs no cache entry, since the source itself is the result.
        if (target.magic == MagicFilter.NONE) return target.source
        // Null means not filtered yet, or filtering failed.
        return filtered[target.source to target.magic]
    }

    private fun remember(source: Bitmap, magic: MagicFilter, out: Bitmap) {
        // LinkedHashMap keeps insertion order, and re-putting an existing key does not move it, so
        // keys.first() is the entry added earliest.
        filtered[source to magic] = out
        // Drop the oldest beyond the last few.
        while (filtered.size > MAX_FILTERED) {
            // Trims to MAX_FILTERED (3) entries, oldest first.
            filtered.remove(filtered.keys.first())
        }
    }

    /**
     * The filtered bitmap for export: from the cache when it is there, otherwise
     * computed on [Dispatchers.Default]. Falls back to [source] when filtering fails.
     */
    suspend fun filteredBitmap(source: Bitmap, magic: MagicFilter): Bitmap {
        if (magic == MagicFilter.NONE) return source
        filtered[source to magic]?.let { return it }
        // On failure the source comes back unfiltered and nothing is cached.
        val out = withContext(Dispatchers.Default) { safeFilter(source, magic) } ?: return source
        remember(source, magic, out)
        return out
    }

    // ---- Drawing ------------------------------------------------------------

    /**
     * Draws the picture at [scale] pixels per unit of square, so the same code
     * paints the editor at screen size and the export at its own size.
     */
    private fun drawPicture(
        canvas: Canvas,
        scale: Float,
        source: Bitmap,
        mesh: WarpGrid,
        strokes: List<FunnyStroke>,
        live: LiveStroke?
    ) {
        // drawBitmapMesh with 32×32 cells reads a 33×33 lattice of x, y pairs, (32+1)×(32+1)×2 =
        // 2178 floats; the grid's 0‥1 values become pixels here.
        val grid = mesh.grid
        if (meshBuffer.size != grid.size) meshBuffer = FloatArray(grid.size)
        for (i in grid.indices) meshBuffer[i] = grid[i] * scale
        // Each cell stretches its part of the bitmap between its four moved vertices; the null
        // colours array means no per-vertex tint.
        canvas.drawBitmapMesh(source, 32, 32, meshBuffer, 0, null, 0, meshPaint)
        // Committed strokes first, then the live one on top, the order it will have once appended.
        for (s in strokes) drawStroke(canvas, scale, s.kind, s.color, s.width, s.points, s.points.size, s.sparkles, s.sparkles.size)
        // Live buffers are longer than their data, so their used lengths are passed along.
        if (live != null) drawStroke(canvas, scale, live.kind, live.color, live.width, live.points.data, live.points.size, live.sparkles.data, live.sparkles.size)
    }

    private fun drawStroke(
        canvas: Canvas,
        scale: Float,
        kind: CrayonKind,
        color: Int,
        width: Float,
        pts: FloatArray,
        n: Int,
        sparkles: FloatArray,
        sparkleCount: Int,
    ) {
        // n counts floats, so n < 2 means not even one point.
        if (n < 2) return
        val w = width * scale
        strokePaint.strokeWidth = w
        when (kind) {
            CrayonKind.COLOUR -> {
                strokePaint.color = color
                path.reset()
                path.moveTo(pts[0] * scale, pts[1] * scale)
                var i = 2
                while (i + 1 < n) { path.lineTo(pts[i] * scale, pts[i + 1] * scale); i += 2 }
                // A lone point gets a 0.1 px segment so the round cap has something to draw as a
                // dot.
                if (n == 2) path.lineTo(pts[0] * scale + 0.1f, pts[1] * scale)
                canvas.drawPath(path, strokePaint)
            }
            CrayonKind.RAINBOW -> {
                // Each segment its own colour, turning along the stroke.
                if (n == 2) {
                    // A single point is drawn as one dot at hue 0.
                    hsv[0] = 0f
                    strokePaint.color = Color.HSVToColor(hsv)
                    canvas.drawPoint(pts[0] * scale, pts[1] * scale, strokePaint)
                }
                var i = 2
                var seg = 0
                while (i + 1 < n) {
                    // Hue steps 9° per segment, so the colour goes around the whole wheel every 40
                    // segments: segment 40 is back at 360 % 360 = 0.
                    hsv[0] = (seg * 9f) % 360f
                    strokePaint.color = Color.HSVToColor(hsv)
                    // Separate lines instead of one path, because each segment needs its own paint
                    // colour.
                    canvas.drawLine(pts[i - 2] * scale, pts[i - 1] * scale, pts[i] * scale, pts[i + 1] * scale, strokePaint)
                    i += 2; seg++
                }
            }
            CrayonKind.GLITTER -> {
                // The stroke itself is a faint wash; the real work is the sparkles.
                strokePaint.color = 0xB3FFE082.toInt()
                // The wash is 35% of the crayon width: a 22 px glitter stroke draws a 7.7 px line.
                strokePaint.strokeWidth = w * 0.35f
                path.reset()
                path.moveTo(pts[0] * scale, pts[1] * scale)
                var i = 2
                while (i + 1 < n) { path.lineTo(pts[i] * scale, pts[i + 1] * scale); i += 2 }
                canvas.drawPath(path, strokePaint)
                val colours = GLITTER_COLOURS
                var s = 0
                // Reads four floats per sparkle and stops before an incomplete group.
                while (s + 3 < sparkleCount) {
                    // The stored index is clamped to the palette, so an out-of-range value still
                    // picks a colour.
                    val colour = colours[sparkles[s + 3].toInt().coerceIn(0, colours.size - 1)]
                    // The radius scales with the picture, like the coordinates.
                    drawSparkle(canvas, sparkles[s] * scale, sparkles[s + 1] * scale, sparkles[s + 2] * scale, colour)
                    s += 4
                }
            }
        }
    }

    /**
     * Each quadTo curves from one tip to the next through a control point close to the centre,
     * pinching the sides inward into a star; with r = 10 the control points sit 0.84 px from the
     * centre.
     */
    private fun drawSparkle(canvas: Canvas, x: Float, y: Float, r: Float, colour: Int) {
        // A four-pointed star with a white centre.
        sparklePaint.color = colour
        path.reset()
        path.moveTo(x, y - r)
        path.quadTo(x + r * 0.3f * 0.28f, y - r * 0.3f * 0.28f, x + r, y)
        path.quadTo(x + r * 0.3f * 0.28f, y + r * 0.3f * 0.28f, x, y + r)
        path.quadTo(x - r * 0.3f * 0.28f, y + r * 0.3f * 0.28f, x - r, y)
        path.quadTo(x - r * 0.3f * 0.28f, y - r * 0.3f * 0.28f, x, y - r)
        path.close()
        canvas.drawPath(path, sparklePaint)
        sparklePaint.color = Color.WHITE
        // White centre dot at 22% of the star's radius.
        canvas.drawCircle(x, y, r * 0.22f, sparklePaint)
    }

    override fun onDraw(canvas: Canvas) {
        val target = state ?: return
        // The picture side is the smaller padded dimension: a 1080×1500 view with no padding gives
        // 1080.
        val scale = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (scale <= 0f) return

        // Centres the square in the padded area; in that example top = (1500 − 1080) / 2 = 210.
        val left = paddingLeft + (width - paddingLeft - paddingRight - scale) / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - scale) / 2f
        box.set(left, top, left + scale, top + scale)
        // Corner radius is 6% of the side.
        val corner = scale * 0.06f

        // A shadow for the "sticker", and a clip so nothing leaks past the card.
        canvas.drawRoundRect(box.left + 4f * density, box.top + 6f * density, box.right + 4f * density, box.bottom + 6f * density, corner, corner, shadowPaint)
        // The rounded clip keeps the mesh and strokes inside the card's corners.
        clip.reset()
        clip.addRoundRect(box, corner, corner, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        // Translating puts picture pixel (0, 0) at the square's corner, which drawPicture relies
        // on.
        canvas.translate(box.left, box.top)
        // The unfiltered source is shown until the filter finishes.
        val source = filteredFor(target) ?: target.source
        // A live mirror mesh replaces the stored one while it is being bent.
        drawPicture(canvas, scale, source, liveMesh ?: target.mesh, target.strokes, liveStroke)
        canvas.restore()

        borderPaint.strokeWidth = 4f * density
        canvas.drawRoundRect(box, corner, corner, borderPaint)

        // Stickers, in picture space above everything drawn so far.
        val items = liveItems ?: target.items
        // Stickers are drawn outside the clip, so one dragged over the edge stays visible.
        canvas.save()
        canvas.translate(box.left, box.top)
        drawItems(canvas, scale, items)
        // The outline shows only in MOVE.
        if (tool == Tool.MOVE && selected in items.indices) drawSelection(canvas, scale, items[selected])
        canvas.restore()
    }

    private fun drawItems(canvas: Canvas, scale: Float, items: List<FunnyItem>) {
        for (item in items) {
            val drawable = drawableFor(item.id) ?: continue
            // Width is a fraction of the picture side and height follows the aspect: w = 0.25 in a
            // 1000 px square with aspect 1.5 gives 250×375 px.
            val w = item.w * scale
            val h = w * aspectOf(item.id)
            canvas.save()
            canvas.translate(item.x * scale, item.y * scale)
            canvas.rotate(item.rot)
            // Bounds are centred on the origin, so the rotation turns the sticker about its
            // middle.
            drawable.setBounds((-w / 2f).toInt(), (-h / 2f).toInt(), (w / 2f).toInt(), (h / 2f).toInt())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    private fun drawSelection(canvas: Canvas, scale: Float, item: FunnyItem) {
        val w = item.w * scale
        val h = w * aspectOf(item.id)
        val pad = 6f * density
        canvas.save()
        canvas.translate(item.x * scale, item.y * scale)
        canvas.rotate(item.rot)
        // Pads the sticker's rotated bounds by 6 dp.
        selectRect.set(-w / 2f - pad, -h / 2f - pad, w / 2f + pad, h / 2f + pad)
        canvas.drawRoundRect(selectRect, 10f * density, 10f * density, selectShadow)
        canvas.drawRoundRect(selectRect, 10f * density, 10f * density, selectPaint)

        // "Remove this sticker" — in the object's own corner.
        val r = 14f * density
        // The delete button sits on the outline's top-right corner in the sticker's own frame, so
        // it turns with the sticker; hitsDelete tests the same point.
        val cx = selectRect.right
        val cy = selectRect.top
        canvas.drawCircle(cx, cy, r, deleteFill)
        deleteMark.strokeWidth = 3f * density
        val m = r * 0.42f
        canvas.drawLine(cx - m, cy - m, cx + m, cy + m, deleteMark)
        canvas.drawLine(cx - m, cy + m, cx + m, cy - m, deleteMark)
        canvas.restore()
    }

    // ---- Selection ----------------------------------------------------------

    fun select(index: Int) {
        val target = state
        // An out-of-range index, or no state, clears the selection instead of failing.
        val safe = if (target != null && index in 0..target.items.size - 1) index else -1
        selected = safe
    }

    fun deleteSelected() {
        val target = state ?: return
        val index = selected
        if (index !in 0..target.items.size - 1) return
        // Cleared first, so the index cannot point at the sticker that moves into the removed
        // slot.
        selected = -1
        // Removal goes through apply, so it can be undone.
        apply(target.copy(items = target.items.filterIndexed { i, _ -> i != index }))
    }

    // ---- Touch --------------------------------------------------------------

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val target = state ?: return false
        // box is set in onDraw, so touches before the first draw are refused.
        if (box.width() <= 0f) return false
        // Stops scrolling parents from taking over the gesture until up or cancel.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        when (tool) {
            Tool.MIRROR -> touchMirror(event, target)
            Tool.DRAW -> touchDraw(event, target)
            Tool.MOVE -> touchMove(event, target)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        // Every event is consumed once a state and box exist, so the later MOVE and UP events keep
        // arriving.
        return true
    }

    /** Finger position in picture space, 0‥1. */
    private fun nx(x: Float) = (x - box.left) / box.width()
    /**
     * Touches outside the square give values below 0 or above 1, left unclamped.
     */
    private fun ny(y: Float) = (y - box.top) / box.height()

    private fun touchMirror(event: MotionEvent, target: FunnyState) {
        val x = nx(event.x)
        val y = ny(event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val base = target.mesh.grid
                // Bends a copy, so the state's mesh stays as it was until commit and undo can
                // restore it.
                liveMesh = WarpGrid(base.copyOf())
                lastX = x; lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                val mesh = liveMesh ?: return
                // Moves with more than one finger down are ignored.
                if (event.pointerCount > 1) return
                val dx = x - lastX
                val dy = y - lastY
                // Bends the mesh from the previous finger point by the step just moved, with a
                // radius of WARP_RADIUS, 0.16 of the picture side.
                mesh.applyBrush(lastX, lastY, dx, dy, WARP_RADIUS)
                lastX = x; lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                val mesh = liveMesh ?: return
                liveMesh = null
                // An unchanged mesh, as from a tap, commits nothing.
                if (!mesh.grid.contentEquals(target.mesh.grid)) {
                    apply(target.copy(mesh = mesh))
                } else invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                liveMesh = null
                invalidate()
            }
        }
    }

    private fun touchDraw(event: MotionEvent, target: FunnyState) {
        val x = nx(event.x)
        val y = ny(event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                liveStroke = LiveStroke(crayonKind, crayonColor, crayonWidth)
                liveStroke!!.points.add(x); liveStroke!!.points.add(y)
                sparkleDistance = 0f
                // Glitter sprinkles at touch-down too, so a tap still sparkles.
                if (crayonKind == CrayonKind.GLITTER) addSparkles(liveStroke!!, x, y)
                lastX = x; lastY = y
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                val stroke = liveStroke ?: return
                if (event.pointerCount > 1) return
                val dx = x - lastX
                val dy = y - lastY
                val dist = hypot(dx, dy)
                // 0.003 is about 3 px on a 1000 px square; lastX is not advanced here, so small
                // moves add up until they pass the threshold.
                if (dist < 0.003f) return // ignore tiny jitters
                stroke.points.add(x); stroke.points.add(y)
                if (stroke.kind == CrayonKind.GLITTER) {
                    sparkleDistance += dist
                    // Sprinkle as we go, so a slow stroke is still glittery from end to end.
                    while (sparkleDistance > stroke.width * 0.7f) {
                        sparkleDistance -= stroke.width * 0.7f
                        addSparkles(stroke, x, y)
                    }
                }
                lastX = x; lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                val stroke = liveStroke ?: return
                liveStroke = null
                // A tap leaves one point; a second point 0.001 to the right turns it into a short
                // segment.
                if (stroke.points.size == 2) { stroke.points.add(x + 0.001f); stroke.points.add(y) }
                // At MAX_STROKES (200) the finished stroke is dropped, and the redraw removes it
                // from view.
                if (target.strokes.size >= MAX_STROKES) {
                    invalidate(); return
                }
                // Kept normalised: scaling is a draw-time concern. See the class doc.
                val done = FunnyStroke(
                    kind = stroke.kind,
                    color = stroke.color,
                    width = stroke.width,
                    points = stroke.points.toArray(),
                    sparkles = stroke.sparkles.toArray(),
                )
                // Appends into a new list, leaving the previous state's strokes as they are for
                // undo.
                apply(target.copy(strokes = target.strokes + done))
            }
            MotionEvent.ACTION_CANCEL -> {
                liveStroke = null
                invalidate()
            }
        }
    }

    private fun addSparkles(stroke: LiveStroke, x: Float, y: Float) {
        // Two sparkles scattered around the point, stored normalised as x, y, size and colour index.
        repeat(2) {
            // Offsets fall within ±1.4 stroke widths on each axis, and the radius within 0.25‥0.7
            // widths: width 0.022 gives radii 0.0055‥0.0154.
            val spread = stroke.width * 1.4f
            stroke.sparkles.add(x + (random.nextFloat() - 0.5f) * 2f * spread)
            stroke.sparkles.add(y + (random.nextFloat() - 0.5f) * 2f * spread)
            stroke.sparkles.add(stroke.width * (0.25f + random.nextFloat() * 0.45f))
            // Stored as a float to fit the flat array; drawStroke turns it back into an index.
            stroke.sparkles.add(random.nextInt(GLITTER_COLOURS.size).toFloat())
        }
    }

    /**
     * Seeded from the clock, so sparkle placement differs between runs.
     */
    private val random: Random = Random(System.nanoTime())

    private fun touchMove(event: MotionEvent, target: FunnyState) {
        val items = liveItems ?: target.items
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Move tracks raw view pixels, unlike the other tools.
                lastX = event.x; lastY = event.y
                // The delete corner is checked before the body, or tapping one grabs
                // the sticker underneath it and deletes nothing.
                if (selected in items.indices && hitsDelete(items[selected], event.x, event.y)) {
                    deleteSelected(); return
                }
                // lastOrNull picks the highest index, the sticker drawn on top, so overlapping
                // stickers resolve to the visible one; a miss clears the selection.
                val hit = items.indices.lastOrNull { hitsItem(items[it], event.x, event.y) } ?: -1
                selected = hit
                dragging = hit >= 0
                // The drag edits a scratch list that is committed only at touch-up.
                if (dragging) liveItems = target.items
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only a second finger with a sticker selected starts a pinch; more fingers start
                // nothing here.
                if (event.pointerCount == 2 && selected in items.indices) {
                    // A second finger: scale and turn the sticker under the first.
                    liveItems = items
                    pinchStartItem = items[selected]
                    pinchStartDistance = pointerDistance(event)
                    pinchStartAngle = pointerAngle(event)
                    // Dragging stops during the pinch, so the sticker's centre stays put.
                    dragging = false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val live = liveItems ?: return
                val index = selected
                if (index !in live.indices) return

                val startItem = pinchStartItem
                if (startItem != null && event.pointerCount >= 2) {
                    val distance = pointerDistance(event)
                    if (pinchStartDistance <= 1f) return
                    // Scale and turn are relative to the starting spread and angle: fingers going
                    // from 200 px to 300 px apart make w 1.5 times its starting value, held within
                    // 0.05‥1.6.
                    val factor = distance / pinchStartDistance
                    val angle = pointerAngle(event) - pinchStartAngle
                    val list = live.toMutableList()
                    list[index] = startItem.copy(
                        w = (startItem.w * factor).coerceIn(0.05f, 1.6f),
                        rot = normalise(startItem.rot + angle),
                    )
                    liveItems = list
                    invalidate()
                } else if (dragging && event.pointerCount == 1) {
                    // Pixel motion becomes picture units: 54 px on a 1080 px square moves x by
                    // 0.05; centres stay within −0.1‥1.1, so a sticker can hang over the edge but
                    // stays partly in reach.
                    val dx = (event.x - lastX) / box.width()
                    val dy = (event.y - lastY) / box.height()
                    val item = live[index]
                    val list = live.toMutableList()
                    list[index] = item.copy(
                        x = (item.x + dx).coerceIn(-0.1f, 1.1f),
                        y = (item.y + dy).coerceIn(-0.1f, 1.1f),
                    )
                    liveItems = list
                    lastX = event.x; lastY = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Back to one finger: keep moving with it from where it is now.
                pinchStartItem = null
                // If pointer index 0 lifted, index 1 is the finger staying, otherwise index 0 is;
                // only these two indices are considered.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining); lastY = event.getY(remaining)
                // Dragging resumes only while a sticker is still selected.
                dragging = selected in (liveItems ?: target.items).indices
            }
            MotionEvent.ACTION_UP -> {
                val moved = liveItems
                // liveItems is read before cancelGesture clears it.
                cancelGesture()
                // A tap without movement leaves the list equal to the state's, so selecting a
                // sticker adds no undo entry.
                if (moved != null && moved != target.items) {
                    apply(target.copy(items = moved))
                } else invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelGesture()
                invalidate()
            }
        }
    }

    /**
     * Drops every tool's in-progress data without committing; lastX, lastY and sparkleDistance are
     * left alone because each ACTION_DOWN resets them.
     */
    private fun cancelGesture() {
        liveMesh = null
        liveStroke = null
        liveItems = null
        pinchStartItem = null
        dragging = false
    }

    /** Whether the touch falls on the sticker's delete corner. */
    private fun hitsDelete(item: FunnyItem, tx: Float, ty: Float): Boolean {
        val size = box.width()
        val w = item.w * size
        val h = w * aspectOf(item.id)
        val pad = 6f * density
        val local = local(item, tx, ty)
        // Offset from the outline's top-right corner, where drawSelection puts the button; y grows
        // downward, so the top edge is at −h/2 − pad.
        val dx = local.first - (w / 2f + pad)
        val dy = local.second - (-h / 2f - pad)
        // Accepts touches within 1.5 times the drawn 14 dp radius, that is 21 dp.
        return hypot(dx, dy) <= 14f * density * 1.5f
    }

    private fun hitsItem(item: FunnyItem, tx: Float, ty: Float): Boolean {
        val size = box.width()
        val w = item.w * size
        val h = w * aspectOf(item.id)
        // Small stickers still answer touches at least 24 dp either side of their centre on each
        // axis.
        val slop = 24f * density
        val local = local(item, tx, ty)
        return abs(local.first) <= max(w / 2f, slop) && abs(local.second) <= max(h / 2f, slop)
    }

    /** Touch point in the sticker's own unrotated, picture-pixel space. */
    private fun local(item: FunnyItem, tx: Float, ty: Float): Pair<Float, Float> {
        val size = box.width()
        // Undoes the sticker's rotation by turning the offset from its centre through −rot: for a
        // sticker turned 90°, a touch 10 px right of its centre becomes local (0, −10), its top
        // edge.
        var dx = tx - (box.left + item.x * size)
        var dy = ty - (box.top + item.y * size)
        val a = Math.toRadians((-item.rot).toDouble())
        val cos = cos(a).toFloat()
        val sin = sin(a).toFloat()
        val rx = dx * cos - dy * sin
        val ry = dx * sin + dy * cos
        return rx to ry
    }

    /**
     * Spacing between pointer indices 0 and 1 only.
     */
    private fun pointerDistance(event: MotionEvent): Float =
        hypot((event.getX(1) - event.getX(0)).toDouble(), (event.getY(1) - event.getY(0)).toDouble()).toFloat()

    /**
     * Angle of the line from finger 0 to finger 1 in degrees, positive clockwise on screen because
     * y grows downward, the same direction Canvas.rotate turns.
     */
    private fun pointerAngle(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()

    /**
     * Wraps into −180‥180: 350 becomes −10, and −370 becomes −10.
     */
    private fun normalise(angle: Float): Float {
        var a = angle % 360f
        if (a > 180f) a -= 360f
        if (a < -180f) a += 360f
        return a
    }

    // ---- Export -------------------------------------------------------------

    /**
     * Renders the finished picture at [size] pixels square, drawing the strokes
     * sharp at that size rather than scaling the view up.
     */
    suspend fun render(size: Int): Bitmap? {
        val target = state ?: return null
        // May filter on Dispatchers.Default when the result is not cached.
        val source = filteredBitmap(target.source, target.magic)
        return try {
            // Costs size × size × 4 bytes: 2048 gives 16 MiB.
            val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            // White background, so any area the mesh leaves uncovered is white rather than
            // transparent.
            canvas.drawColor(Color.WHITE)
            // Only committed state is exported: the stored mesh, no live stroke, and no clip,
            // shadow or selection.
            drawPicture(canvas, size.toFloat(), source, target.mesh, target.strokes, null)
            drawItems(canvas, size.toFloat(), target.items)
            out
        } catch (e: OutOfMemoryError) {
            // Too big to allocate: no picture.
            null
        }
    }

    companion object {
        /**
         * Caps on committed strokes, cached filter results and undo depth, and the mirror brush
         * radius as a fraction of the picture side.
         */
        private const val MAX_STROKES = 200
        private const val MAX_FILTERED = 3
        private const val MAX_UNDO = 40
        private const val WARP_RADIUS = 0.16f
        /**
         * Sparkle palette; addSparkles stores an index into it and drawStroke clamps that index to
         * its size.
         */
        private val GLITTER_COLOURS = intArrayOf(
            0xFFFFD54F.toInt(), 0xFFFFFFFF.toInt(), 0xFFFF80AB.toInt(),
            0xFF80D8FF.toInt(), 0xFFB9F6CA.toInt(), 0xFFEA80FC.toInt(),
        )
    }
}
