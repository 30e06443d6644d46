/*
 * Runs the Funny Face screen for one contact. It loads that contact's face record and photo, then
 * gives a FunnyState to the FunnyFaceCanvas, which keeps the current state and the undo, so every
 * tool reads canvas.current and hands a changed copy to canvas.apply. The bottom row picks a Tool;
 * selectTool maps it to a canvas mode, and buildOptions refills the options row, which onChanged
 * rebuilds again after every canvas change. Warps, costumes and shuffles first wait for the
 * feature detection that load starts. Leaving and saving are gated by the saving flag and canUndo,
 * and saveState either writes a rendered picture or clears the saved one.
 */
package com.fentaza.chiami.ui

import app.core.FaceStore
import app.contacts.defaultFaceFeatures
import app.contacts.Costume
import app.contacts.ContactGroup
import app.contacts.Face
import app.contacts.FaceFeatures
import app.contacts.FaceLook
import app.contacts.FunnyItem
import app.contacts.MagicFilter
import app.contacts.StickerDef
import app.contacts.StickerKind
import app.contacts.StickerLibrary
import app.contacts.WarpGrid
import app.contacts.WarpPreset
import app.contacts.FunnyCacheCleaner
import app.contacts.saveFunnyFace
import app.core2.EdgeToEdgeHelper
import app.databinding.FunnyFaceBinding
import app.lock.Initials
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import com.fentaza.chiami.view.CrayonKind
import com.fentaza.chiami.view.FunnyFaceCanvas
import com.fentaza.chiami.view.FunnyState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.random.Random

/**
 * The Funny Face studio: a contact's photo to play with through a funny mirror,
 * costumes, stickers, crayons, magic filters and a shuffle button, then save.
 */
class FunnyFaceStudio(
    internal val activity: AppCompatActivity,
    private val contactId: Long,
) {
    /**
     * Inflated once when the studio is constructed. create must attach it with setContentView
     * before anything is shown.
     */
    private val views = FunnyFaceBinding.inflate(activity.layoutInflater)
    /**
     * A getter, so each use reads the canvas from the binding rather than holding a separate
     * reference.
     */
    private val canvas get() = views.ffCanvas
    /**
     * Screen density, used by dp and for elevations.
     */
    private val density = activity.resources.displayMetrics.density

    /**
     * Converts dp to pixels and truncates toward zero. For example, at density 2.75, dp(54) is
     * 148.5, which becomes 148.
     */
    private fun dp(v: Int) = (v * density).toInt()

    /** The six things you can play with, in the order they appear at the bottom. */
    enum class Tool(val emoji: String, val label: Int, val colour: Int, val hint: Int) {
        // Each entry holds the emoji for its bubble, a label resource used as text and content
        // description, the bubble fill colour, and the hint shown when it is chosen.
        MIRROR("😜", R.string.fs_mirror, 0xFF00B0FF.toInt(), R.string.fs_hint_change),
        COSTUMES("🎩", R.string.fs_tool_costumes, 0xFFFF4081.toInt(), R.string.fs_hint_costume),
        STICKERS("⭐", R.string.fs_tool_stickers, 0xFFFFC400.toInt(), R.string.fs_hint_sticker),
        CRAYONS("🖍", R.string.fs_tool_crayons, 0xFF00C853.toInt(), R.string.fs_hint_draw),
        MAGIC("✨", R.string.fs_tool_magic, 0xFF7C4DFF.toInt(), R.string.fs_hint_magic),
        SHUFFLE("🎲", R.string.fs_tool_shuffle, 0xFFFF3D00.toInt(), R.string.fs_hint_shuffle),
    }

    /**
     * The tool whose options fill the options row. load switches it to COSTUMES again once the
     * photo is in place.
     */
    private var tool = Tool.COSTUMES

    /** The face, recognised in the background as soon as the photo is loaded. */
    private var features: Deferred<FaceFeatures?>? = null

    /** The untouched photo, kept so the studio can go back to it. */
    private var original: Bitmap? = null

    /**
     * Filled by buildTools with each tool's round bubble, so selectTool can restyle and rescale
     * the chosen one.
     */
    private val toolViews = HashMap<Tool, TextView>()
    /**
     * True while a save is running. leave and save return at once while it is set, so a second tap
     * cannot start another save or open the leave dialog.
     */
    private var saving = false

    // ------------------------------------------------------------------------------------
    // Getting it on screen
    // ------------------------------------------------------------------------------------

    fun create() {
        // The binding's root becomes the activity's whole content. Every later lookup through
        // views depends on this.
        activity.setContentView(views.root)

        // Insets padding goes to the top bar and to the tools row, so both stay clear of the
        // system bars in edge-to-edge mode.
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(views.topBar, true, false, true)
        EdgeToEdgeHelper.applyInsetsPaddingDefaults(views.toolsRow, false, true, true)

        // Hidden on narrow screens.
        if (activity.resources.configuration.screenWidthDp in 1..419) views.compactHint.visibility = View.GONE

        // Styles the top-bar buttons. A stroke of 0 equals Color.TRANSPARENT, so circle and pill
        // draw no ring for the back button or the hint.
        views.backButton.background = circle(Color.WHITE, 0)
        views.backButton.setTextColor(0xFF6A1B9A.toInt())
        views.undoButton.background = circle(Color.WHITE, 0xFFFFEA00.toInt())
        views.undoButton.setTextColor(0xFF4A148C.toInt())
        views.photoButton.background = pill(Color.WHITE, 0xFF00B0FF.toInt())
        views.photoButton.setTextColor(0xFF0277BD.toInt())
        views.photoButton.text = "📷 " + activity.getString(R.string.fs_real_photo)
        views.saveButton.background = circle(0xFF00E676.toInt(), Color.WHITE)
        views.saveButton.setTextColor(Color.WHITE)
        views.hintText.background = pill(0xE6FFFFFF.toInt(), Color.TRANSPARENT)

        // The top-bar buttons call the same methods as the system back button and the leave
        // dialog.
        views.backButton.setOnClickListener { leave() }
        views.undoButton.setOnClickListener { canvas.undo() }
        views.photoButton.setOnClickListener { backToRealPhoto() }
        views.saveButton.setOnClickListener { save() }

        // Runs after each change on the canvas. It dims undo when there is nothing to undo and
        // rebuilds the options, so highlighted costumes, the selected filter, the rub-out chip and
        // the flat-face chip follow the new state.
        canvas.onChanged = {
            views.undoButton.alpha = if (canvas.canUndo) 1f else 0.45f
            buildOptions()
        }
        // The canvas reports long work through this callback, and the progress bar follows it.
        canvas.onBusy = { busy -> views.progressBar.visibility = if (busy) View.VISIBLE else View.GONE }

        // Starts dimmed because nothing has been changed yet. The onChanged callback takes over
        // from here.
        views.undoButton.alpha = 0.45f
        // Builds the tool tiles before load, so toolViews is filled by the time load calls
        // selectTool.
        buildTools()
        // An enabled callback, so system back goes through leave and can offer to save instead of
        // closing at once.
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
        // Called last, after all listeners and callbacks are in place.
        load()
    }

    /** Coming back from the sticker store may have brought new packs, so the row is rebuilt. */
    fun onResume() {
        // Only the stickers row lists installed packs, so no other tool needs a rebuild on resume.
        if (tool == Tool.STICKERS) buildOptions()
    }

    private fun load() {
        // Stays visible until the bitmaps are loaded or loading fails.
        views.progressBar.visibility = View.VISIBLE
        activity.lifecycleScope.launch {
            // Reads every face record and finds this contact's. If there is none, the screen
            // simply closes.
            val faces = FaceStore.loadFaces(activity)
            val face = faces.find { it.contactId == contactId }
            if (face == null) {
                activity.finish()
                return@launch
            }

            // Started as a child coroutine that runs alongside the rest of loading, so the studio
            // opens without waiting for it.
            launch { tidyFaces(this@FunnyFaceStudio, faces) }

            // Decoding runs on the IO dispatcher. It returns the source picture and, when one
            // exists, the saved funny picture.
            val (source, savedFunny) = withContext(Dispatchers.IO) {
                loadFaceBitmaps(this@FunnyFaceStudio, face)
            }
            // Without a source picture there is nothing to edit, so the user sees a toast and the
            // screen closes.
            if (source == null) {
                views.progressBar.visibility = View.GONE
                Toast.makeText(activity, R.string.fs_couldnt_save, Toast.LENGTH_LONG).show()
                activity.finish()
                return@launch
            }
            // Kept so backToRealPhoto can return to it even when the canvas starts from a saved
            // funny picture.
            original = source
            // Detection starts here and runs in the background. faceFeatures awaits this Deferred,
            // and it returns defaults while the field is still null.
            features = async { detectLandmarks(source) }

            // Saved stickers whose picture can no longer be found are left out.
            val saved = face.look.stickers.mapNotNull { placed ->
                if (StickerLibrary.loadSticker(activity, placed.id) == null) return@mapNotNull null
                // Saved placements become movable items. The saved scale becomes the width,
                // rotation starts at zero, and Costume.find links an id to its costume when it is
                // one.
                FunnyItem(
                    id = placed.id, x = placed.x, y = placed.y,
                    w = placed.scale, rot = 0f, costume = Costume.find(placed.id)
                )
            }

            // The progress bar is hidden before the first state goes on screen, while detection
            // may still be running.
            views.progressBar.visibility = View.GONE
            // An untouched 33 × 33 mesh: every point where it started.
            val grid = FloatArray(2178)
            // Each of the 33 × 33 points stores x then y, both from 0 to 1, at index (y·33 + x)·2,
            // which gives 2178 floats. For example, the point x=32, y=1 sits at index 130, with
            // grid[130] = 1.0 and grid[131] = 1/32 = 0.03125.
            for (y in 0 until 33) {
                for (x in 0 until 33) {
                    val i = (y * 33 + x) * 2
                    grid[i] = x / 32f
                    grid[i + 1] = y / 32f
                }
            }
            // Starts from the saved funny picture if there is one, otherwise from the source. The
            // second argument is true only when no saved funny picture was loaded, the same flag
            // backToRealPhoto sets to true.
            canvas.start(FunnyState(savedFunny ?: source, savedFunny == null, WarpGrid(grid), MagicFilter.NONE, emptyList(), saved))
            // Open on the costumes.
            selectTool(Tool.COSTUMES)

            // Tell the user when no face could be found in the photo.
            val found = features?.await()?.found ?: false
            // This runs after waiting for detection, so the check on isFinishing keeps the hint
            // from being set on a screen that is already closing.
            if (!found && !activity.isFinishing) { views.hintText.setText(R.string.fs_hint_no_face) }
        }
    }

    // ------------------------------------------------------------------------------------
    // Changing your mind all day
    // ------------------------------------------------------------------------------------

    /** Bends the face with one of the mirror presets. */
    private fun warp(preset: WarpPreset) {
        // Waits for the features before reading canvas.current, so the warp builds on whatever
        // state is current once detection has finished.
        activity.lifecycleScope.launch {
            val features = faceFeatures()
            val current = canvas.current ?: return@launch
            // The preset works on a copy of the grid array, so the current state's mesh stays as
            // it was.
            val mesh = WarpGrid(current.mesh.grid.copyOf())
            preset.applyTo(mesh, features)
            // Only the mesh is replaced. The bounce then gives visual feedback that the face
            // changed.
            canvas.apply(current.copy(mesh = mesh))
            bounce()
        }
    }

    /**
     * The position and scale come from a built-in sticker definition, or are fixed at the centre
     * for pack stickers.
     */
    private fun addSticker(id: String, x: Float, y: Float, scale: Float) {
        val current = canvas.current ?: return
        // At MAX_ITEMS (20) items, no more are added and the user sees a toast.
        if (current.items.size >= MAX_ITEMS) {
            Toast.makeText(activity, R.string.fs_too_many, Toast.LENGTH_SHORT).show()
            return
        }
        // The new item goes at the end, so index items.size - 1 selects it. With three items
        // already, it is selected as index 3.
        val items = current.items + FunnyItem(id, x, y, scale, 0f, null)
        canvas.apply(current.copy(items = items))
        canvas.select(items.size - 1)
    }

    /** Puts the untouched photo back, dropping every change in one step. */
    private fun backToRealPhoto() {
        // Returns without doing anything before load has set the original, and when the canvas
        // already shows the plain photo.
        val original = original ?: return
        val current = canvas.current ?: return
        if (current.isPlainPhoto) return
        // Builds the same flat 33 × 33 grid as load, so the real photo is not warped.
        val grid = FloatArray(2178)
        for (y in 0 until 33) {
            for (x in 0 until 33) {
                val i = (y * 33 + x) * 2
                grid[i] = x / 32f
                grid[i + 1] = y / 32f
            }
        }
        // A single new state with the original picture, the plain-photo flag set, a flat mesh, no
        // filter and two empty lists, which clears strokes and items.
        canvas.apply(
            FunnyState(
                original,
                true,
                WarpGrid(grid),
                MagicFilter.NONE,
                emptyList(),
                emptyList(),
            )
        )
        views.hintText.setText(R.string.fs_hint_real)
    }

    /**
     * When system animations are switched off, the bounce is skipped.
     */
    private fun bounce() {
        if (!ValueAnimator.areAnimatorsEnabled()) return
        // Cancels a bounce that is still running, so quick repeated changes restart from the
        // current scale.
        canvas.animate().cancel()
        canvas.animate().scaleX(1.05f).scaleY(1.05f).setDuration(110)
            .withEndAction { bounceReset() }
            .start()
    }

    /**
     * Brings the canvas back to normal scale after the 110 ms grow.
     */
    private fun bounceReset() {
        canvas.animate().scaleX(1f).scaleY(1f).setDuration(160).start()
    }

    // ------------------------------------------------------------------------------------
    // The bottom row: only the question, then the answers
    // ------------------------------------------------------------------------------------

    private fun buildTools() {
        // Clears the row first, so calling this again does not add a second set of tiles.
        val row = views.toolsRow
        row.removeAllViews()
        for (t in Tool.entries) {
            // The whole tile is the clickable, focusable target and carries the label as its
            // description. The bubble and the caption inside are hidden from accessibility.
            val tile = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                isClickable = true; isFocusable = true
                contentDescription = activity.getString(t.label)
                setOnClickListener { onToolClick(t) }
            }
            val bubble = TextView(activity).apply {
                text = t.emoji
                textSize = 26f
                gravity = Gravity.CENTER
                background = circle(t.colour, Color.WHITE)
                elevation = 4 * density
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO // the tile is the button
            }
            // The bubble is 54 dp square. This bubble is the view selectTool restyles.
            tile.addView(bubble, LinearLayout.LayoutParams(dp(54), dp(54)))
            tile.addView(
                TextView(activity).apply {
                    setText(t.label)
                    textSize = 12f
                    setTextColor(Color.WHITE)
                    setTypeface(typeface, Typeface.BOLD)
                    setShadowLayer(4f, 0f, 1f, 0x88000000.toInt())
                    gravity = Gravity.CENTER
                    maxLines = 1
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dp(4)
                },
            )
            // Width 0 with weight 1 gives each of the six tiles an equal share of the row.
            row.addView(tile, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            toolViews[t] = bubble
        }
    }

    private fun onToolClick(t: Tool) {
        // On SHUFFLE, shuffle runs first; selectTool then runs for every tool, including SHUFFLE.
        if (t == Tool.SHUFFLE) shuffle(); selectTool(t)
    }

    /**
     * Sets the studio tool, then the canvas mode. MIRROR maps to MIRROR, CRAYONS to DRAW, and
     * every other tool to MOVE.
     */
    private fun selectTool(newTool: Tool) {
        tool = newTool
        canvas.tool = when (newTool) {
            Tool.MIRROR -> FunnyFaceCanvas.Tool.MIRROR
            Tool.CRAYONS -> FunnyFaceCanvas.Tool.DRAW
            else -> FunnyFaceCanvas.Tool.MOVE
        }

        // The chosen bubble gets a thicker yellow ring and grows to 1.12. The others go back to a
        // white ring and normal size.
        for ((t, view) in toolViews) {
            val on = t == newTool
            view.background = circle(t.colour, if (on) 0xFFFFEA00.toInt() else Color.WHITE, if (on) 5 else 3)
            val s = if (on) 1.12f else 1f
            view.animate().scaleX(s).scaleY(s).setDuration(150).start()
            view.isSelected = on
        }
        // Shows the tool's hint, rebuilds its options and scrolls the options back to the start.
        views.hintText.setText(newTool.hint)
        buildOptions()
        views.optionsScroll.scrollTo(0, 0)
    }

    /**
     * Rebuilds the whole options row from the current tool and canvas state. It works with a null
     * state too: nothing is then shown as selected or worn.
     */
    private fun buildOptions() {
        val row = views.optionsRow
        row.removeAllViews()
        val current = canvas.current
        when (tool) {
            Tool.COSTUMES -> for (costume in Costume.entries) {
                // A costume is shown as worn when any item on the canvas carries it. Tapping it
                // then takes it off.
                val wearing = current?.items?.any { it.costume == costume } == true
                row.addView(
                    pictureButton(costume.asset, wearing, activity.getString(when (costume) {
                        Costume.GLASSES -> R.string.fs_c_glasses
                        Costume.MOUSTACHE -> R.string.fs_c_moustache
                        Costume.CLOWN_NOSE -> R.string.fs_c_nose
                        Costume.CROWN -> R.string.fs_c_crown
                        Costume.BUNNY_EARS -> R.string.fs_c_ears
                        Costume.PIRATE_PATCH -> R.string.fs_c_patch
                    })) { toggleCostume(costume) }
                )
            }

            // Lists the built-in stickers that are plain stickers and not costumes, then stickers
            // from each installed pack, then a chip that opens the sticker store.
            Tool.STICKERS -> {
                // The built-in stickers, then every sticker pack installed on the phone.
                for (def in StickerLibrary.ALL_STICKERS.filter { it.kind == StickerKind.STICKER && Costume.find(it.id) == null }) {
                    row.addView(pictureButton(def.id, false, activity.getString(R.string.sticker)) {
                        addSticker(def.id, def.x, def.y, def.scale)
                    })
                }
                // Each subfolder is one pack, read in name order. A pack whose pack.json is
                // missing or cannot be parsed throws, the error is caught, and the pack is
                // skipped.
                val root = StickerLibrary.getStickerDir(activity)
                val installed = root.listFiles()?.filter { it.isDirectory }
                    .orEmpty()
                    .sortedBy { it.name }
                    .mapNotNull { dir ->
                        try {
                            val pack = JSONObject(File(dir, "pack.json").readText())
                            val items = pack.optJSONArray("items") ?: JSONArray()
                            val kept = ArrayList<Pair<String, StickerKind>>()
                            // An item is kept only when its id has a matching PNG in the pack
                            // folder. Items of kind "face" count as ANIMAL, and any other kind
                            // counts as STICKER.
                            for (index in 0 until items.length()) {
                                val item = items.optJSONObject(index) ?: continue
                                val id = item.optString("id")
                                if (File(dir, "$id.png").exists()) {
                                    kept.add(id to if (item.optString("kind") == "face") StickerKind.ANIMAL else StickerKind.STICKER)
                                }
                            }
                            // A pack with no usable items is left out. The name falls back to the
                            // folder name.
                            if (kept.isEmpty()) null else ContactGroup(dir.name, pack.optString("name", dir.name), kept)
                        } catch (e: Exception) {
                            null
                        }
                    }

                // Only the sticker kind from each pack; faces are left out here.
                for (group in installed) {
                    // Each button's id is the library's cache key for that pack and sticker. A tap
                    // places it at the centre at scale 0.4.
                    for ((id, _) in group.members.filterIsInstance<Pair<String, StickerKind>>().filter { it.second == StickerKind.STICKER }) {
                        val name = StickerLibrary.cacheKey(group.id, id)
                        row.addView(pictureButton(name, false, group.name) { addSticker(name, 0.5f, 0.5f, 0.4f) })
                    }
                }

                // Opens the sticker store.
                row.addView(
                    chip("➕ " + activity.getString(R.string.fs_more_s), false) { openMoreStickers() }
                )
            }

            Tool.CRAYONS -> buildCrayons(row, current)

            // One chip per filter, where the chip for the filter now in the state is shown
            // selected, followed by a chip that opens the frames screen.
            Tool.MAGIC -> {
                for ((f, label) in arrayOf(
                    MagicFilter.NONE to (R.string.fs_c_none to "🙂"),
                    MagicFilter.CARTOON to (R.string.fs_c_cartoon to "🎨"),
                    MagicFilter.COMIC to (R.string.fs_c_comic to "💥"),
                    MagicFilter.RAINBOW to (R.string.fs_c_rainbow to "🌈"),
                    MagicFilter.ALIEN to (R.string.fs_c_alien to "👽"),
                    MagicFilter.OLD_PHOTO to (R.string.fs_c_old to "📜"),
                )) {
                    row.addView(chip("${label.second} ${activity.getString(label.first)}", current?.magic == f) { setMagicFilter(f) })
                }
                row.addView(
                    chip("🖼 " + activity.getString(R.string.fs_frames), false) { openFaceLook() }
                )
            }

            // Preset chips are never shown as selected, because warps stack on the mesh. The
            // flat-face chip appears only when the mesh has been bent.
            Tool.MIRROR -> {
                for ((preset, label) in arrayOf(
                    WarpPreset.BIG_HEAD to (R.string.fs_big_head to "🎈"),
                    WarpPreset.GIANT_EYES to (R.string.fs_big_eyes to "👀"),
                    WarpPreset.TINY_MOUTH to (R.string.fs_tiny_mouth to "👄"),
                    WarpPreset.LONG_NOSE to (R.string.fs_long_nose to "👃"),
                    WarpPreset.CHUBBY_CHEEKS to (R.string.fs_chubby to "🐹"),
                    WarpPreset.SWIRL to (R.string.fs_swirl to "🌀"),
                )) {
                    row.addView(chip("${label.second} ${activity.getString(label.first)}", false) { warp(preset) })
                }
                if (current != null && !current.mesh.isIdentity()) {
                    row.addView(chip("↺ ${activity.getString(R.string.fs_flat_face)}", false) { resetMesh() })
                }
            }

            Tool.SHUFFLE -> {
                // Shuffle has a single chip, always drawn as selected. Each tap shuffles again.
                row.addView(chip("🎲 " + activity.getString(R.string.fs_shuffle), true) { shuffle() })
            }
        }
    }

    private fun openMoreStickers() {
        activity.startActivity(Intent(activity, MoreStickersActivity::class.java))
    }

    private fun setMagicFilter(f: MagicFilter) {
        // Returns without doing anything when there is no state yet. Otherwise only the filter
        // changes.
        canvas.apply(canvas.current?.copy(magic = f) ?: return)
    }

    private fun openFaceLook() {
        activity.startActivity(FaceLookActivity.frameIntent(activity, contactId))
    }

    /**
     * Puts back the flat 33 × 33 grid from load and keeps the filter, strokes and items.
     */
    private fun resetMesh() {
        val now = canvas.current ?: return
        val grid = FloatArray(2178)
        for (y in 0 until 33) {
            for (x in 0 until 33) {
                val i = (y * 33 + x) * 2
                grid[i] = x / 32f
                grid[i + 1] = y / 32f
            }
        }
        canvas.apply(now.copy(mesh = WarpGrid(grid)))
    }

    /**
     * Each crayon setter rebuilds the options so the highlighted choice follows it.
     */
    private fun selectCrayonColour(colour: Int) {
        canvas.crayonKind = CrayonKind.COLOUR
        canvas.crayonColor = colour
        buildOptions()
    }

    private fun selectRainbowCrayon() { canvas.crayonKind = CrayonKind.RAINBOW; buildOptions() }

    private fun selectGlitterCrayon() { canvas.crayonKind = CrayonKind.GLITTER; buildOptions() }

    /**
     * Thin is 0.022 and thick is 0.05. buildCrayons treats any width above 0.03 as thick.
     */
    private fun selectThinCrayon() { canvas.crayonWidth = 0.022f; buildOptions() }

    private fun selectThickCrayon() { canvas.crayonWidth = 0.05f; buildOptions() }

    private fun clearStrokes() {
        // Removes every stroke in one step. Items, mesh and filter are kept.
        canvas.apply(canvas.current?.copy(strokes = emptyList()) ?: return)
    }

    /**
     * Fills the crayon row: colour dots, a rainbow dot, a glitter dot, thin and thick chips, and a
     * rub-out chip when there are strokes.
     */
    private fun buildCrayons(row: LinearLayout, current: FunnyState?) {
        for (colour in CRAYON_COLOURS) {
            // A colour dot counts as chosen only while the crayon kind is COLOUR. Picking rainbow
            // or glitter therefore clears the colour highlight.
            val on = canvas.crayonKind == CrayonKind.COLOUR && canvas.crayonColor == colour
            row.addView(
                dot(
                    circle(colour, if (on) 0xFFFFEA00.toInt() else Color.WHITE, if (on) 5 else 3),
                    "", on, activity.getString(R.string.fs_c_colour)
                ) { selectCrayonColour(colour) }
            )
        }
        val rainbow = canvas.crayonKind == CrayonKind.RAINBOW
        row.addView(
            dot(
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    gradientType = GradientDrawable.SWEEP_GRADIENT
                    // The first colour is repeated at the end, so the sweep has no seam where it
                    // meets itself.
                    colors = intArrayOf(0xFFFF1744.toInt(), 0xFFFFEA00.toInt(), 0xFF00E676.toInt(), 0xFF00B0FF.toInt(), 0xFFD500F9.toInt(), 0xFFFF1744.toInt())
                    setStroke(dp(if (rainbow) 5 else 3), if (rainbow) 0xFFFFEA00.toInt() else Color.WHITE)
                },
                "", rainbow, activity.getString(R.string.fs_c_rainbow_pen)
            ) { selectRainbowCrayon() }
        )
        val glitter = canvas.crayonKind == CrayonKind.GLITTER
        row.addView(
            dot(
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    gradientType = GradientDrawable.RADIAL_GRADIENT
                    gradientRadius = dp(30).toFloat()
                    colors = intArrayOf(0xFFFFFDE7.toInt(), 0xFFFFD54F.toInt(), 0xFFFF6F00.toInt())
                    setStroke(dp(if (glitter) 5 else 3), if (glitter) 0xFFFFEA00.toInt() else Color.WHITE)
                },
                "✨", glitter, activity.getString(R.string.fs_c_glitter)
            ) { selectGlitterCrayon() }
        )
        // With the two widths offered, 0.022 shows thin as selected and 0.05 shows thick.
        val wide = canvas.crayonWidth > 0.03f
        row.addView(
            chip(activity.getString(R.string.fs_thin), !wide) { selectThinCrayon() }
        )
        row.addView(
            chip(activity.getString(R.string.fs_thick), wide) { selectThickCrayon() }
        )
        // The rub-out chip appears only when the current state has at least one stroke.
        if (current != null && current.strokes.isNotEmpty()) {
            row.addView(
                chip("🧽 ${activity.getString(R.string.fs_rub_out)}", false) { clearStrokes() }
            )
        }
    }

    // ------------------------------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------------------------------

    private fun pictureButton(id: String, selected: Boolean, label: String, onTap: () -> Unit): View =
        ImageView(activity).apply {
            // When the library returns a picture, the button draws its own new, mutated copy, so
            // its state is not shared with other drawables from the same source. A null picture
            // leaves the button blank.
            val picture = StickerLibrary.loadSticker(activity, id)
            setImageDrawable(picture?.constantState?.newDrawable(activity.resources)?.mutate() ?: picture)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(8), dp(8), dp(8), dp(8))
            background = GradientDrawable().apply {
                cornerRadius = dp(18).toFloat()
                // A selected picture gets a pale yellow fill and a 4 dp pink border. Unselected
                // pictures get a 0 dp stroke.
                setColor(if (selected) 0xFFFFF59D.toInt() else Color.WHITE)
                setStroke(dp(if (selected) 4 else 0), 0xFFFF4081.toInt())
            }
            elevation = 3 * density
            contentDescription = label
            isSelected = selected
            setOnClickListener { onTap() }
        }.spaced(dp(64), dp(64))

    /**
     * A pill-shaped text button, 52 dp tall and as wide as its text, with a yellow fill when
     * selected.
     */
    private fun chip(text: String, selected: Boolean, onTap: () -> Unit): View =
        TextView(activity).apply {
            this.text = text
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            maxLines = 1
            setPadding(dp(18), 0, dp(18), 0)
            // A selected chip gets a white ring. An unselected chip passes 0, which equals
            // Color.TRANSPARENT, so it has no ring.
            background = pill(if (selected) 0xFFFFEA00.toInt() else Color.WHITE, if (selected) Color.WHITE else 0)
            setTextColor(0xFF4A148C.toInt())
            elevation = 3 * density
            isSelected = selected
            setOnClickListener { onTap() }
        }.spaced(LinearLayout.LayoutParams.WRAP_CONTENT, dp(52))

    /**
     * A round button drawn with the given drawable. It grows from 48 to 56 dp when selected.
     */
    private fun dot(drawable: GradientDrawable, text: String, selected: Boolean, label: String, onTap: () -> Unit): View =
        TextView(activity).apply {
            this.text = text
            textSize = 20f
            gravity = Gravity.CENTER
            background = drawable
            elevation = 3 * density
            contentDescription = label
            isSelected = selected
            setOnClickListener { onTap() }
        }.spaced(dp(if (selected) 56 else 48), dp(if (selected) 56 else 48))

    /**
     * Draws an oval with an optional ring. A stroke colour of Color.TRANSPARENT, which is 0, skips
     * the ring entirely.
     */
    private fun circle(fill: Int, stroke: Int, strokeDp: Int = 3) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fill)
        if (stroke != Color.TRANSPARENT) setStroke(dp(strokeDp), stroke)
    }

    /**
     * Draws a rounded rectangle with a 28 dp corner radius and an optional 3 dp ring, with the
     * same transparent rule as circle.
     */
    private fun pill(fill: Int, stroke: Int) = GradientDrawable().apply {
        cornerRadius = dp(28).toFloat()
        setColor(fill)
        if (stroke != Color.TRANSPARENT) setStroke(dp(3), stroke)
    }

    private fun View.spaced(width: Int, height: Int): View {
        // Sets the size and a 10 dp gap after the view, then returns the view so the builders can
        // chain it.
        layoutParams = LinearLayout.LayoutParams(width, height).apply { marginEnd = dp(10) }
        return this
    }

    // ------------------------------------------------------------------------------------
    // The three things that end the session
    // ------------------------------------------------------------------------------------

    private fun leave() {
        // While a save runs, leaving is ignored. With nothing to undo, there is nothing to lose,
        // so the screen closes without asking.
        if (saving) return
        if (canvas.canUndo == false) {
            activity.finish()
            return
        }
        // Save goes through save, discard closes without writing, and the neutral button has no
        // listener, so it only closes the dialog.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.fs_leave_title)
            .setPositiveButton(R.string.fs_leave_save) { _, _ -> save() }
            .setNegativeButton(R.string.fs_leave_discard) { _, _ -> activity.finish() }
            .setNeutralButton(R.string.fs_leave_msg, null)
            .show()
    }

    private fun save() {
        // The state is taken before the coroutine starts, so later edits do not change what is
        // saved.
        if (saving) return
        val current = canvas.current ?: return
        // With nothing to undo, the screen closes without writing anything.
        if (canvas.canUndo == false) {
            activity.finish()
            return
        }
        // The flag, progress bar and disabled button stay in place until the save ends. On success
        // the activity finishes; on failure all three are restored.
        saving = true
        views.progressBar.visibility = View.VISIBLE
        views.saveButton.isEnabled = false
        activity.lifecycleScope.launch {
            // Any exception from saving is logged and treated as a failure.
            val ok = try {
                saveState(current)
            } catch (e: Exception) {
                Log.w(TAG, "Could not save the funny face", e)
                false
            }
            if (ok) {
                activity.finish()
            } else {
                saving = false
                views.progressBar.visibility = View.GONE
                views.saveButton.isEnabled = true
                Toast.makeText(activity, R.string.fs_couldnt_save, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Saves the rendered face, or clears the saved one when only the plain photo is left.
     * The saved stickers are cleared either way.
     */
    private suspend fun saveState(state: FunnyState): Boolean {
        // Works from the contact's stored look, or FaceLook.DEFAULT when the record is missing, so
        // only the stickers and funny path change.
        val current = FaceStore.loadFaces(activity).find { it.contactId == contactId }?.look
            ?: FaceLook.DEFAULT
        if (state.isPlainPhoto) {
            // Cleaning runs on the IO dispatcher before the path is cleared, and the save then
            // counts as done.
            withContext(Dispatchers.IO) { FunnyCacheCleaner(activity, contactId).clean() }
            FaceStore.updateLook(activity, contactId, current.copy(stickers = emptyList(), funnyPath = null))
            return true
        }
        // The render size follows the source width, clamped to 256–1024. A width of 800 stays 800,
        // 100 becomes 256 and 2000 becomes 1024.
        val target = state.source.width.coerceIn(256, 1024)
        val rendered = canvas.render(target) ?: return false
        val path = withContext(Dispatchers.IO) { saveFunnyFace(activity, contactId, rendered) }
        // The rendered bitmap is recycled once the write returns, whether or not it succeeded,
        // because only the returned path is used after this.
        rendered.recycle()
        if (path == null) return false
        FaceStore.updateLook(activity, contactId, current.copy(stickers = emptyList(), funnyPath = path))
        return true
    }

    // ------------------------------------------------------------------------------------
    // The pictures, kept small enough to warp smoothly on the phone
    // ------------------------------------------------------------------------------------

    /** Decodes a photo cropped to a centred square of at most [MAX_PX] pixels a side. */
    internal fun decodeSquare(path: String): Bitmap? {
        try {
            // A missing file, unreadable bounds, any exception or running out of memory all return
            // null.
            if (!File(path).exists()) return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // Picks the largest power-of-two sample that keeps the short side at least MAX_PX. For
            // a 4000 × 3000 photo, 3000/2 = 1500 ≥ 1024, so the sample becomes 2, and then 3000/4
            // = 750 stops the loop.
            while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_PX) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val decoded = BitmapFactory.decodeFile(path, options) ?: return null
            val side = minOf(decoded.width, decoded.height)
            val square = if (decoded.width == decoded.height) {
                decoded
            } else {
                // Crops the centred square. A 2000 × 1500 decode is cut at x offset 250 and y
                // offset 0 to 1500 × 1500.
                Bitmap.createBitmap(decoded, (decoded.width - side) / 2, (decoded.height - side) / 2, side, side)
            }
            // Only a square larger than MAX_PX is scaled down, so 1500 becomes 1024 while 900
            // stays 900.
            val scaled = if (side > MAX_PX) Bitmap.createScaledBitmap(square, MAX_PX, MAX_PX, true) else square
            // Frees the in-between bitmaps that are not returned. The identity checks keep the
            // result from being freed when a step handed back the same bitmap.
            if (square !== decoded && square !== scaled) square.recycle()
            if (decoded !== square && decoded !== scaled) decoded.recycle()
            // The caller always receives an ARGB_8888 bitmap, copied when the decoded config
            // differs.
            return if (scaled.config != Bitmap.Config.ARGB_8888) scaled.copy(Bitmap.Config.ARGB_8888, false) else scaled
        } catch (e: Exception) {
            Log.w(TAG, "Could not read a picture", e)
        } catch (e: OutOfMemoryError) {
        }
        return null
    }

    /** A stand-in picture for a contact without a photo: their initials on a gradient. */
    internal fun initialsPicture(face: Face): Bitmap? {
        return try {
            // Draws a 768-pixel square with a diagonal two-colour gradient from the top-left
            // corner to the bottom-right.
            val bitmap = Bitmap.createBitmap(768, 768, Bitmap.Config.ARGB_8888)
            val drawing = Canvas(bitmap)
            val size = 768f
            val background = Paint().apply {
                shader = LinearGradient(0f, 0f, size, size, 0xFF00B0FF.toInt(), 0xFF7C4DFF.toInt(), Shader.TileMode.CLAMP)
            }
            drawing.drawRect(0f, 0f, size, size, background)
            val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textAlign = Paint.Align.CENTER
                // The text size is 0.4 of the side, which is 307.2 pixels.
                textSize = 0.4f * size
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
            val metrics = text.fontMetrics
            // At most two characters of the initials are drawn.
            val initials = Initials.initials(face.displayName).take(2)
            val centre = size / 2f
            // Shifts the baseline so the glyphs are centred vertically. If ascent is −280 and
            // descent is 70, the baseline is 384 + 105 = 489.
            drawing.drawText(initials, centre, centre - (metrics.ascent + metrics.descent) / 2f, text)
            bitmap
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    // ------------------------------------------------------------------------------------
    // Shuffle, costumes and the face underneath
    // ------------------------------------------------------------------------------------

    /** A random warp, one or two costumes and a different magic filter, all in one go. */
    private fun shuffle() {
        // Waits for the features first, then reads the state, like warp does.
        activity.lifecycleScope.launch {
            val features = faceFeatures()
            val current = canvas.current ?: return@launch
            val grid = FloatArray(2178)
            for (y in 0 until 33) {
                for (x in 0 until 33) {
                    val i = (y * 33 + x) * 2
                    grid[i] = x / 32f
                    grid[i + 1] = y / 32f
                }
            }
            // Unlike warp, this starts from a flat grid, so the random preset replaces earlier
            // bending rather than adding to it.
            val mesh = WarpGrid(grid)
            WarpPreset.entries.random().applyTo(mesh, features)
            // Takes one or two distinct costumes, because nextInt(1, 3) returns 1 or 2.
            val pick = Costume.entries.shuffled().take(Random.nextInt(1, 3))
            // Drops the worn costumes and keeps as many other items as fit under MAX_ITEMS. With
            // 20 stickers and 2 costumes picked, the first 18 stickers are kept.
            val items = current.items.filter { it.costume == null }.take(MAX_ITEMS - pick.size) +
                pick.map { it.toItem(features, canvas.aspectOf(it.asset)) }
            // Excludes the current filter, so each shuffle visibly changes it.
            val magic = MagicFilter.entries.filterNot { it == current.magic }.random()
            canvas.apply(current.copy(mesh = mesh, magic = magic, items = items))
            // Selects index −1, which matches none of the items, instead of the index of a new
            // item.
            canvas.select(-1)
            bounce()
        }
    }

    /** Puts the costume on, or takes it off when it is already worn. */
    private fun toggleCostume(costume: Costume) {
        activity.lifecycleScope.launch {
            val current = canvas.current ?: return@launch
            // Taking a costume off needs no features, so it happens at once.
            if (current.items.any { it.costume == costume }) {
                canvas.apply(current.copy(items = current.items.filter { it.costume != costume }))
                return@launch
            }
            // The limit is checked before the wait, so a full canvas answers right away.
            if (current.items.size >= MAX_ITEMS) {
                Toast.makeText(activity, R.string.fs_too_many, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // After the wait, the state is read again, so edits made during detection are kept and
            // the costume is added to them.
            val features = faceFeatures()
            val latest = canvas.current ?: return@launch
            // The costume item is placed with the features and the aspect ratio of its picture,
            // then selected as the last item.
            val items = latest.items + costume.toItem(features, canvas.aspectOf(costume.asset))
            canvas.apply(latest.copy(items = items))
            canvas.select(items.size - 1)
        }
    }

    /** The recognised face, or default features when none was found. */
    private suspend fun faceFeatures(): FaceFeatures {
        // Suspends until detection finishes. Before load starts detection, or when detection
        // returns null, it uses the default features.
        val pending = features ?: return defaultFaceFeatures()
        return pending.await() ?: defaultFaceFeatures()
    }

    /**
     * The item limit, the size limit for decoded photos and the log tag are shared by all studio
     * instances.
     */
    companion object {
        private const val MAX_ITEMS = 20
        private const val MAX_PX = 1024
        private const val TAG = "Chiami/FunnyStudio"

        // Handlers the Java dispatchers call; each runs the studio's own code for that action.
        @JvmStatic fun onLeaveClick(s: FunnyFaceStudio, view: View) = s.leave()
        /**
         * Each entry forwards to the instance method of the same action. Entries declared to
         * return Any hand back Unit from those methods.
         */
        @JvmStatic fun onUndoClick(s: FunnyFaceStudio, view: View) = s.canvas.undo()
        @JvmStatic fun onRealPhotoClick(s: FunnyFaceStudio, view: View) = s.backToRealPhoto()
        @JvmStatic fun onSaveClick(s: FunnyFaceStudio, view: View) = s.save()
        @JvmStatic fun saveOnLeave(s: FunnyFaceStudio, dialog: DialogInterface, which: Int) = s.save()
        @JvmStatic fun onLeaveDiscard(s: FunnyFaceStudio, dialog: DialogInterface, which: Int) = s.activity.finish()
        @JvmStatic fun selectThinCrayon(s: FunnyFaceStudio): Any = s.selectThinCrayon()
        @JvmStatic fun selectThickCrayon(s: FunnyFaceStudio): Any = s.selectThickCrayon()
        @JvmStatic fun clearStrokes(s: FunnyFaceStudio): Any = s.clearStrokes()
        @JvmStatic fun resetMesh(s: FunnyFaceStudio): Any = s.resetMesh()
        @JvmStatic fun openMoreStickers(s: FunnyFaceStudio): Any = s.openMoreStickers()
        @JvmStatic fun openFaceLook(s: FunnyFaceStudio): Any = s.openFaceLook()
        @JvmStatic fun shuffleAction(s: FunnyFaceStudio): Any = s.shuffle()
        /**
         * Runs the same refresh as a canvas change, and returns Unit when no callback is set.
         */
        @JvmStatic fun updateUndoState(s: FunnyFaceStudio): Any = s.canvas.onChanged?.invoke() ?: Unit
        @JvmStatic fun selectRainbowCrayon(s: FunnyFaceStudio): Any = s.selectRainbowCrayon()
        @JvmStatic fun selectGlitterCrayon(s: FunnyFaceStudio): Any = s.selectGlitterCrayon()
        @JvmStatic fun warpPreset(s: FunnyFaceStudio, preset: WarpPreset): Any = s.warp(preset)
        @JvmStatic fun toggleCostumeOption(s: FunnyFaceStudio, costume: Costume): Any = s.toggleCostume(costume)
        @JvmStatic fun addStickerAction(s: FunnyFaceStudio, def: StickerDef): Any = s.addSticker(def.id, def.x, def.y, def.scale)
        @JvmStatic fun addStickerByName(s: FunnyFaceStudio, name: String): Any = s.addSticker(name, 0.5f, 0.5f, 0.4f)
        @JvmStatic fun setMagicFilter(s: FunnyFaceStudio, f: MagicFilter): Any = s.setMagicFilter(f)
        @JvmStatic fun onCrayonColourChosen(s: FunnyFaceStudio, colour: Int): Any = s.selectCrayonColour(colour)
        /**
         * Shows or hides the progress bar through the canvas's busy callback, if one is set.
         */
        @JvmStatic fun setProgressVisible(s: FunnyFaceStudio, busy: Boolean): Any = s.canvas.onBusy?.invoke(busy) ?: Unit
        @JvmStatic fun bounceReset(s: FunnyFaceStudio) = s.bounceReset()
        /**
         * These three entries only call the tap action they are given and ignore the view.
         */
        @JvmStatic fun invokeChipClick(onTap: () -> Unit, view: View) = onTap()
        @JvmStatic fun invokePictureClick(onTap: () -> Unit, view: View) = onTap()
        @JvmStatic fun invokeDotClick(onTap: () -> Unit, view: View) = onTap()
        /**
         * Goes through onToolClick, so SHUFFLE shuffles before it is selected.
         */
        @JvmStatic fun onToolClick(t: Tool, s: FunnyFaceStudio, view: View) = s.onToolClick(t)

        /** The crayon colours, in the order they are offered. */
        private val CRAYON_COLOURS = intArrayOf(
            0xFFFF1744.toInt(), 0xFFFF9100.toInt(), 0xFFFFEA00.toInt(), 0xFF00E676.toInt(),
            0xFF00B0FF.toInt(), 0xFF2962FF.toInt(), 0xFFD500F9.toInt(), 0xFFFF4081.toInt(),
            0xFF795548.toInt(), 0xFFFFFFFF.toInt(), 0xFF212121.toInt(),
        )
    }
}
