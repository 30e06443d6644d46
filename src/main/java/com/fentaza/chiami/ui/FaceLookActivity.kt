/*
 * Lets the user restyle one contact's face, picked by the contact id in the launching intent, with
 * a frame colour, shape and width, a decoration and movable stickers. onCreate either hands the
 * whole screen to FunnyFaceStudio or inflates the layout and wires up the face view and sticker
 * buttons. onResume then reloads the face from FaceStore and builds the chooser rows. Every choice
 * goes through save, which updates the shared look field, redraws the face view, writes to
 * FaceStore and, for chooser taps, rebuilds every row so the selected chip follows the new look.
 * Sticker edits made directly on the face view are saved the same way, but without the rebuild.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import com.fentaza.chiami.view.CircleFaceView
import app.contacts.AppMode
import app.contacts.Decor
import app.contacts.Face
import app.contacts.FaceLook
import app.contacts.FrameShape
import app.contacts.getAppMode
import app.core.FaceStore
import app.core2.BitmapCache
import app.core2.EdgeToEdgeHelper
import app.databinding.ActivityFaceLookBinding
import kotlinx.coroutines.launch
import app.lock.Initials

/**
 * Dresses up a contact's face: frame colour, frame shape, frame width,
 * decorations and stickers placed on the face itself.
 *
 * In kids mode (unless opened with [Companion.frameIntent]) the screen hands
 * over to [FunnyFaceStudio] instead.
 */
class FaceLookActivity : BaseActivity() {

    private lateinit var binding: ActivityFaceLookBinding
    private var face: Face? = null
    /**
     * Stays -1 when the intent carries no contact id.
     */
    private var contactId: Long = -1
    /**
     * The look being edited. It is replaced whole by save and by each onResume, and every chooser
     * builds its new look by copying from it.
     */
    private var look = FaceLook.DEFAULT

    /** Set only when the kids' studio runs this screen instead of the frame editor. */
    private var studio: FunnyFaceStudio? = null

    /**
     * Read again on each access, so it reflects the mode at the moment onCreate checks it.
     */
    private val kidsStudio get() = getAppMode(this) == AppMode.KIDS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contactId = intent.getLongExtra(EXTRA_CONTACT, -1)
        val frameOnly = intent.getBooleanExtra(EXTRA_FRAME_ONLY, false)
        // When the studio takes over, binding is never initialised, so onResume must return before
        // it touches binding.
        if (kidsStudio && !frameOnly) {
            studio = FunnyFaceStudio(this, contactId).also { it.create() }
            return
        }
        // Inflated with no parent, then checked view by view before the binding is built by hand.
        val full = layoutInflater.inflate(R.layout.activity_face_look, null, false)
        // Every view the screen needs must be present in the layout.
        fun <T : View> required(id: Int): T =
            full.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + full.resources.getResourceName(id))
        val backButton = required<ImageButton>(R.id.backButton)
        val enlargeButton = required<Button>(R.id.enlargeButton)
        val deleteButton = required<Button>(R.id.deleteButton)
        val shrinkButton = required<Button>(R.id.shrinkButton)
        val topBar = required<LinearLayout>(R.id.topBar)
        // Only checked to exist; the binding takes no help text.
        required<TextView>(R.id.helpText)
        val faceView = required<CircleFaceView>(R.id.faceView)
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val root = full as LinearLayout
        val scroll = required<ScrollView>(R.id.scroll)
        val sections = required<LinearLayout>(R.id.sections)
        val controls = required<LinearLayout>(R.id.controls)
        val title = required<TextView>(R.id.title)
        binding = ActivityFaceLookBinding(
            root, backButton, enlargeButton, deleteButton, shrinkButton,
            topBar, faceView, scroll, sections, controls, title,
        )
        setContentView(root)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(binding.topBar, true, false, true, 16)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(binding.scroll, false, true, true, 16)
        binding.backButton.setOnClickListener { finish() }

        binding.faceView.setEditable(true)

        // rebuild = false keeps drags and resizes on the face from rebuilding every chooser row,
        // yet each change is still written to FaceStore.
        binding.faceView.setOnLookChanged { changed -> save(changed, rebuild = false) }
        // The sticker controls show only while a sticker is selected.
        binding.faceView.setOnSelectionChanged { index ->
            binding.controls.visibility = if (index >= 0) View.VISIBLE else View.GONE
        }

        // 1.15 and 0.86956525 are reciprocals (1.15 × 0.86956525 ≈ 1.0), so one enlarge followed
        // by one shrink returns a sticker to about its starting size.
        binding.enlargeButton.setOnClickListener {
            binding.faceView.resizeSelected(1.15f)
        }
        binding.shrinkButton.setOnClickListener {
            binding.faceView.resizeSelected(0.86956525f)
        }
        binding.deleteButton.setOnClickListener { deleteSelectedSticker() }
    }

    private fun deleteSelectedSticker() {
        val idx = binding.faceView.getSelectedSticker()
        // An index of -1 (nothing selected) or one past the end of the list is ignored. With three
        // stickers and index 1 selected, the saved list keeps the stickers that were at 0 and 2.
        if (idx in look.stickers.indices) {
            // The selection is cleared first so the face view holds no index into the shorter
            // list.
            binding.faceView.setSelectedSticker(-1)
            val updated = look.stickers.filterIndexed { i, _ -> i != idx }
            save(look.copy(stickers = updated))
        }
    }

    override fun onResume() {
        super.onResume()
        // Local copy so the nullable property can be smart-cast.
        val fx = studio
        if (fx != null) {
            fx.onResume()
            return
        }
        // Re-resolve the face by contact; bail if it's gone.
        val f = FaceStore.loadFaces(this).find { it.contactId == contactId } ?: run { finish(); return }
        face = f
        look = f.look
        binding.title.text = getString(R.string.frame_title, f.displayName)
        // The look and the chooser rows are rebuilt from the store on every resume, so changes
        // stored while the screen was paused show up here.
        showFace(f)
        binding.faceView.setLook(look)
        buildSections()
    }

    /** Rebuilds every chooser section from the current look. */
    private fun buildSections() {
        // Clears the old rows first; without this, each rebuild would append a second copy of
        // every section.
        binding.sections.removeAllViews()

        section(binding.sections, R.string.ink_section)
        val colours = row(binding.sections)
        // "No frame colour" comes first.
        colours.addView(chip(getString(R.string.colours_clean), look.frameColor == 0) {
            save(look.copy(frameColor = 0))
        })
        FRAME_COLORS.forEach { colour ->
            val swatch = swatch(colour, look.frameColor == colour) {
                // Choosing a colour when there was no visible ring gives them one.
                val fw = if (look.frameWidthDp <= 0) 5 else look.frameWidthDp
                // For example, picking blue with frameWidthDp 0 saves width 5, while with width 9
                // it keeps 9.
                save(look.copy(frameColor = colour, frameWidthDp = fw))
            }
            colours.addView(swatch)
        }

        section(binding.sections, R.string.shape_section)
        val shapes = row(binding.sections)
        shapes.addView(chip(getString(R.string.shape_round), look.frameShape == FrameShape.ROUND) {
            save(look.copy(frameShape = FrameShape.ROUND))
        })
        shapes.addView(chip(getString(R.string.shape_square), look.frameShape == FrameShape.SQUARE) {
            save(look.copy(frameShape = FrameShape.SQUARE))
        })

        section(binding.sections, R.string.width_section)
        val widths = row(binding.sections)
        // The labels depend on WIDTHS: 0, 2 and 5 have their own names, and any other width, here
        // 9, is labelled thick. A look whose width is not in WIDTHS shows no width chip as
        // selected.
        WIDTHS.forEachIndexed { i, w ->
            val label = when (w) {
                0 -> R.string.width_none
                2 -> R.string.width_thin
                5 -> R.string.width_medium
                else -> R.string.width_thick
            }
            widths.addView(chip(getString(label), look.frameWidthDp == w) {
                save(look.copy(frameWidthDp = w))
            })
        }

        section(binding.sections, R.string.decor_section)
        val decors = row(binding.sections)
        val decorLabel = mapOf(
            Decor.NONE to R.string.decor_none,
            Decor.STARS to R.string.decor_stars,
            Decor.HEARTS to R.string.decor_hearts,
            Decor.DOTS to R.string.decor_dots,
            Decor.FLOWERS to R.string.decor_flowers,
        )
        // getValue throws NoSuchElementException if a Decor value has no label in decorLabel, so
        // each Decor value needs an entry there.
        Decor.values().forEach { decor ->
            decors.addView(chip(getString(decorLabel.getValue(decor)), look.decor == decor) { applyDecoration(decor) })
        }

        // Reset is never drawn as selected, and it also drops the sticker selection. The studio's
        // saved funny face is not this screen's, so it stays.
        val reset = chip(getString(R.string.reset), false) {
            binding.faceView.setSelectedSticker(-1)
            save(FaceLook.DEFAULT.copy(funnyPath = look.funnyPath))
        }
        (reset.layoutParams as LinearLayout.LayoutParams).topMargin = dp(20)
        binding.sections.addView(reset)
    }

    private fun applyDecoration(decor: Decor) {
        save(look.copy(decor = decor))
    }

    /** A tappable choice chip. */
    private fun chip(label: String, selected: Boolean, onClick: () -> Unit): TextView {
        // Selected chips are filled with the accent colour and use white text; the others get the
        // surface colour, a 1 dp outline and ink text.
        val accent = ContextCompat.getColor(this, R.color.accent)
        val chip = TextView(this).apply {
            text = label
            textSize = 16f
            minHeight = dp(44)
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(8), dp(16), dp(8))
            background = GradientDrawable().apply {
                // A 22 dp radius is half the 44 dp minimum height, so a chip at that height has
                // fully round ends.
                cornerRadius = dp(22).toFloat()
                if (selected) {
                    setColor(accent)
                } else {
                    setColor(ContextCompat.getColor(this@FaceLookActivity, R.color.surface))
                    setStroke(dp(1), ContextCompat.getColor(this@FaceLookActivity, R.color.page_rule))
                }
            }
            setTextColor(if (selected) Color.WHITE
                         else ContextCompat.getColor(this@FaceLookActivity, R.color.ink))
            isSelected = selected
            setOnClickListener { onClick() }
        }
        // buildSections casts these LinearLayout params when it adds the reset chip's top margin.
        chip.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { marginEnd = dp(8) }
        return chip
    }

    /** A round colour swatch for the frame colour row. */
    private fun swatch(colour: Int, selected: Boolean, onClick: () -> Unit): View {
        // The selected swatch gets a 4 dp accent-dark ring, and the others a 1 dp translucent
        // outline.
        val ring = GradientDrawable().apply {
            setShape(GradientDrawable.OVAL)
            setColor(colour)
            setStroke(
                dp(if (selected) 4 else 1),
                if (selected) ContextCompat.getColor(this@FaceLookActivity, R.color.accent_dark)
                else Color.parseColor("#33000000"),
            )
        }
        val swatch = View(this).apply {
            background = ring
            isSelected = selected
            // Every swatch shares the section title as its description; the colour itself is not
            // spoken.
            contentDescription = getString(R.string.ink_section)
            setOnClickListener { onClick() }
        }
        swatch.layoutParams = LinearLayout.LayoutParams(dp(44), dp(44)).apply { marginEnd = dp(8) }
        return swatch
    }

    /** A horizontally scrolling row added to [parent]; chips go into the returned layout. */
    private fun row(parent: LinearLayout): LinearLayout {
        // Chips go into an inner horizontal layout inside a scroller, so long rows scroll sideways
        // instead of wrapping.
        val scroller = HorizontalScrollView(this)
        scroller.isHorizontalScrollBarEnabled = false
        val inner = LinearLayout(this)
        inner.orientation = LinearLayout.HORIZONTAL
        inner.gravity = Gravity.CENTER_VERTICAL
        scroller.addView(inner)
        parent.addView(
            scroller,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
        return inner
    }

    private fun section(parent: LinearLayout, titleRes: Int) {
        sectionText(parent, getString(titleRes))
    }

    private fun sectionText(parent: LinearLayout, text: String) {
        val header = TextView(this)
        header.text = text
        header.setTextColor(ContextCompat.getColor(this, R.color.ink))
        header.textSize = 18f
        header.setTypeface(header.typeface, Typeface.BOLD)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        params.topMargin = dp(18)
        params.bottomMargin = dp(6)
        parent.addView(header, params)
    }

    /**
     * Truncates rather than rounds: at density 2.75, dp(22) gives 60.5, which is stored as 60.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** Applies and stores [look]; rebuilds the choosers unless told not to. */
    private fun save(look: FaceLook, rebuild: Boolean = true) {
        // The field is set before the face view and the store are updated, so the rows rebuilt
        // below read the new look.
        this.look = look
        binding.faceView.setLook(look)
        // Every call writes to the store, including each sticker change arriving from the face
        // view.
        FaceStore.updateLook(this, contactId, look)
        if (rebuild) {
            buildSections()
        }
    }

    private fun showFace(f: Face) {
        val fv = binding.faceView
        fv.setInitials(Initials.initials(f.displayName))
        val path = f.photoPath
        if (path.isNullOrEmpty()) {
            // With no photo path, the face view has only the initials set above.
            fv.setFaceBitmap(null)
        } else {
            // A cache hit is drawn at once. Otherwise the decode runs in lifecycleScope, which is
            // cancelled when the activity is destroyed, and the bitmap is set once it is ready.
            val bmp = BitmapCache.getCachedBitmap(path, DECODE_PX)
            if (bmp != null) {
                fv.setFaceBitmap(bmp)
            } else {
                lifecycleScope.launch {
                    val loaded = BitmapCache.loadBitmapAsync(path, DECODE_PX)
                    fv.setFaceBitmap(loaded)
                }
            }
        }
    }

    companion object {
        private const val EXTRA_CONTACT = "contact_id"
        private const val EXTRA_FRAME_ONLY = "frame_only"
        /**
         * The size handed to BitmapCache for both the cached lookup and the asynchronous decode.
         */
        private const val DECODE_PX = 560
        private val FRAME_COLORS = intArrayOf(
            0xFFD63384.toInt(),   // raspberry
            0xFFFB8C00.toInt(),   // orange
            0xFFFDD835.toInt(),   // yellow
            0xFF43A047.toInt(),   // green
            0xFF00897B.toInt(),   // teal
            0xFF1E88E5.toInt(),   // blue
            0xFF8E24AA.toInt(),   // purple
            0xFFEC407A.toInt(),   // pink
            0xFF8D6E63.toInt(),   // brown
            0xFF212121.toInt(),   // charcoal
            0xFFFFFFFF.toInt(),   // white
        )
        /**
         * Frame widths in dp, in the order their chips appear.
         */
        private val WIDTHS = intArrayOf(0, 2, 5, 9)

        // Handlers the Java dispatchers call; each runs the screen's own code for that action.
        @JvmStatic fun applyDecoration(a: FaceLookActivity, decor: Decor): Any = a.applyDecoration(decor)
        @JvmStatic fun onBackClicked(a: FaceLookActivity, view: View) = a.finish()
        @JvmStatic fun onChipClick(onClick: () -> Unit, view: View) = onClick()
        @JvmStatic fun onSwatchClick(onClick: () -> Unit, view: View) = onClick()
        @JvmStatic fun deleteSelectedSticker(faceView: CircleFaceView, a: FaceLookActivity, view: View) = a.deleteSelectedSticker()

        /**
         * Without the frame-only flag, kids mode opens the studio instead of the frame editor.
         */
        fun intent(ctx: Context, contactId: Long): Intent =
            Intent(ctx, FaceLookActivity::class.java).putExtra(EXTRA_CONTACT, contactId)

        /** Straight into the frame editor, even in kids mode. */
        fun frameIntent(ctx: Context, contactId: Long): Intent =
            intent(ctx, contactId).putExtra(EXTRA_FRAME_ONLY, true)
    }
}
