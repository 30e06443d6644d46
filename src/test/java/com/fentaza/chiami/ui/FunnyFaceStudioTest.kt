/*
 * Exercises the kids' funny-face studio (FaceLookActivity) in native graphics mode, so real
 * bitmaps are drawn, compressed and read back. open() sets kids mode and the Family Link override,
 * then saves one face with id 1 and, by default, a photo the test draws. It presses dress-up on
 * the home screen, builds the studio from the intent that starts, and draws its canvas once. The
 * helpers find views by content description or by trailing text, and stroke() maps points given
 * from 0 to 1 onto the canvas's centred square. The tests then read the canvas's current state and
 * the faces in FaceStore to check costumes, crayons, filters, stickers, saving and the leave
 * dialog.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.contacts.AppHelpers
import app.contacts.AppMode
import app.contacts.Costume
import app.contacts.Face
import app.contacts.FaceLook
import app.contacts.MagicFilter
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.view.CrayonKind
import com.fentaza.chiami.view.FunnyFaceCanvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.io.File

/** The kids' funny-face studio, opened from the home screen's dress-up button in kids mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FunnyFaceStudioTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by open(); studio, canvas and state fail if they are read before it runs.
     */
    private lateinit var screen: ActivityController<FaceLookActivity>
    private val studio get() = screen.get()
    private val canvas get() = studio.v<FunnyFaceCanvas>(R.id.ffCanvas)
    /**
     * Throws NullPointerException while the canvas has no current state.
     */
    private val state get() = canvas.current!!

    /** A photo the test draws: a skin-coloured face with two eyes on a blue background. */
    private fun photo(): String {
        // A 400 by 400 picture with an oval from (110, 90) to (290, 330) and two 10 px dots at y
        // 190. It is saved as faces/face_1_1.jpg, and the folder is created first.
        val picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        val c = Canvas(picture)
        c.drawColor(0xFF1E88E5.toInt())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0AC8A.toInt() }
        c.drawOval(RectF(110f, 90f, 290f, 330f), paint)
        paint.color = Color.BLACK
        c.drawCircle(165f, 190f, 10f, paint)
        c.drawCircle(235f, 190f, 10f, paint)
        val file = File(app.filesDir, "faces/face_1_1.jpg").apply { parentFile!!.mkdirs() }
        // Written as JPEG at quality 90.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    @Before
    fun setUpGraphicsHere() = StartApp.setUpGraphicsHere()

    /** Kids mode, one face with a photo; the studio opened from the home screen. */
    private fun open(look: FaceLook = FaceLook.DEFAULT, photo: String? = photo()): FaceLookActivity {
        StubServer.start()
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("app_mode", AppMode.KIDS.name).apply()
        app.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE).edit().putBoolean("family_link_override", true).apply()
        // The single face has id 1, the same number the saved funny-face file names start with.
        FaceStore.saveFaces(app, listOf(Face(1, null, "Anna Rossi", photo, 0, "", "", "", look)))
        val wall = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        wall.v<View>(R.id.dressUpButton).performClick()
        val intent = shadowOf(wall).nextStartedActivity
        screen = Robolectric.buildActivity(FaceLookActivity::class.java, intent).setup()
        StartApp.settle(5)
        // The screen draws the picture once, which lays out the square it is touched in.
        canvas.draw(Canvas(Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)))
        return studio
    }

    @After
    fun freshConfig() {
        // Reset to null after every test, so a value set during one test is not seen by the next.
        AppHelpers.cachedConfig = null
    }

    private fun settleUntil(done: () -> Boolean) {
        // Settles up to 30 times, one step each, and stops stepping once done() is true. The final
        // assert fails the test if the condition is still false after that.
        repeat(30) { if (!done()) StartApp.settle(1) }
        assertTrue(done())
    }
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    /**
     * Depth first: each view comes before all of its children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    private fun tap(label: String, on: Activity = studio) {
        // Takes the first view whose content description equals the label, or a TextView whose
        // text ends with it, so a chip with text before the label still matches. It then settles
        // two steps.
        all(on.window.decorView).first { it.contentDescription == label || (it as? TextView)?.text?.endsWith(label) == true }.performClick()
        StartApp.settle(2)
    }
    /**
     * tool and option both look up the string and tap it; they differ only in name.
     */
    private fun tool(label: Int) = tap(studio.getString(label))
    private fun option(label: Int) = tap(studio.getString(label))
    private fun stroke(vararg points: Pair<Float, Float>) {
        // Points from 0 to 1 map onto the largest centred square. On a 1000 by 800 canvas, side is
        // 800, left is 100 and top is 0, so (0.5, 0.5) lands at (500, 400).
        val side = minOf(canvas.width, canvas.height).toFloat()
        val left = (canvas.width - side) / 2f
        val top = (canvas.height - side) / 2f
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, left + x * side, top + y * side, 0))
        }
    }

    @Test
    fun aKidDressesTheFaceUpAndSavesIt() {
        open()
        // The face was found in the photo, so the studio opens on the costumes.
        assertEquals(studio.getString(R.string.fs_hint_costume), studio.v<TextView>(R.id.hintText).text.toString())
        option(R.string.fs_c_glasses)
        val glasses = state.items.single()
        assertEquals(Costume.GLASSES, glasses.costume)
        // Accepts any x from 0.48 to 0.52.
        assertEquals(0.5f, glasses.x, 0.02f)

        tool(R.string.fs_mirror)
        option(R.string.fs_big_head)
        assertFalse(state.mesh.isIdentity)

        tool(R.string.fs_tool_crayons)
        option(R.string.fs_c_glitter)
        option(R.string.fs_thick)
        stroke(0.2f to 0.8f, 0.5f to 0.85f, 0.8f to 0.8f)
        val drawn = state.strokes.single()
        // The thick option gives a width of 0.05.
        assertEquals(CrayonKind.GLITTER to 0.05f, drawn.kind to drawn.width)

        tool(R.string.fs_tool_magic)
        option(R.string.fs_c_cartoon)
        assertEquals(MagicFilter.CARTOON, state.magic)

        // A shuffle changes the filter; undo takes it back.
        tool(R.string.fs_tool_shuffle)
        // Shuffle must leave some filter other than cartoon, which undo then restores.
        assertTrue(state.magic != MagicFilter.CARTOON)
        studio.v<View>(R.id.undoButton).performClick()
        assertEquals(MagicFilter.CARTOON, state.magic)

        studio.v<View>(R.id.saveButton).performClick()
        settleUntil { studio.isFinishing }
        // Saving must give the only face a funny path inside filesDir/funny whose name starts with
        // the face's id and an underscore.
        val saved = FaceStore.loadFaces(app).single().look.funnyPath!!
        assertEquals(File(app.filesDir, "funny"), File(saved).parentFile)
        assertTrue(File(saved).name.startsWith("1_"))
    }

    @Test
    fun aFilterStoppedByLeavingTheScreenStopsTheSpinnerAndRunsAgainOnReturn() {
        open()
        tool(R.string.fs_tool_magic)
        val spinner = studio.v<View>(R.id.progressBar)
        // The canvas's parent, used below to detach the canvas and attach it again.
        val frame = canvas.parent as ViewGroup
        all(studio.window.decorView).first { (it as? TextView)?.text?.endsWith(studio.getString(R.string.fs_c_cartoon)) == true }.performClick()
        assertEquals(View.VISIBLE, spinner.visibility)
        // The index is kept, so the canvas goes back to the same place among the frame's children.
        val place = frame.indexOfChild(canvas)
        val detached = canvas
        frame.removeView(detached)
        // Detaching the canvas while the filter runs must hide the spinner, and attaching it again
        // must show it until the filter ends.
        assertEquals(View.GONE, spinner.visibility)
        frame.addView(detached, place)
        assertEquals(View.VISIBLE, spinner.visibility)
        settleUntil { spinner.visibility == View.GONE }
    }

    @Test
    fun stickerPacksComeFromTheCatalogueIntoTheStudioAndCanBeDeleted() {
        open()
        tool(R.string.fs_tool_stickers)
        option(R.string.fs_more_s)
        val intent = shadowOf(studio).nextStartedActivity
        assertEquals(MoreStickersActivity::class.java.name, intent.component!!.className)
        val store = Robolectric.buildActivity(MoreStickersActivity::class.java, intent).setup().get()
        StartApp.settle(5)
        tap(store.getString(R.string.stickers_browse_download), store)
        StartApp.settle(5)
        assertEquals(store.getString(R.string.stickers_browse_downloaded), ShadowToast.getTextOfLatestToast())
        val pack = File(app.filesDir, "stickers/garden")
        // The downloaded garden pack must hold exactly these four files.
        assertEquals(setOf("pack.json", "sun.png", "leaf.png", "frog.png"), pack.list()!!.toSet())

        // Back in the studio the pack's stickers (not its face) are offered, and one goes on the face.
        screen.pause().resume()
        val offered = all(studio.v(R.id.optionsRow)).filter { it.contentDescription == "Garden" }
        // Two views are described as Garden; the first one adds the sun sticker.
        assertEquals(2, offered.size)
        offered[0].performClick()
        assertEquals("p:garden/sun", state.items.single().id)

        // Deleting from the catalogue screen must remove the whole pack folder.
        tap(store.getString(R.string.stickers_browse_delete), store)
        assertFalse(pack.exists())
    }

    @Test
    fun leavingAsksFirstAndTheRealPhotoSavedClearsTheSavedFunnyFace() {
        val funny = File(app.filesDir, "funny").apply { mkdirs() }
        // 1_100.jpg belongs to face 1, while 9_100.jpg matches no saved face.
        val saved = File(funny, "1_100.jpg").apply { writeBytes(File(photo()).readBytes()) }
        val stale = File(funny, "9_100.jpg").apply { writeText("left behind") }
        open(FaceLook.DEFAULT.copy(funnyPath = saved.path))
        // Opening tidies away funny faces no face uses; the studio starts from the saved one.
        assertFalse(stale.exists())
        assertFalse(state.sourceIsReal)

        // Back with nothing changed leaves at once; with a change it asks, and "keep editing" stays.
        option(R.string.fs_c_crown)
        studio.onBackPressedDispatcher.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button keeps editing, so the studio must not finish.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertFalse(studio.isFinishing)

        // Back to the real photo, then saved on the way out: the saved funny face is gone.
        studio.v<View>(R.id.photoButton).performClick()
        assertTrue(state.isPlainPhoto)
        studio.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { studio.isFinishing }
        // Saving the plain photo leaves the face with no funny path and the funny folder empty.
        assertEquals(null, FaceStore.loadFaces(app).single().look.funnyPath)
        assertEquals(0, funny.list()!!.size)
    }

    @Test
    fun withoutAFaceCostumesGoWhereFacesUsuallyAreAndTwentyThingsAtMost() {
        open(photo = null)
        // Looking for a face takes a moment; none is found in the initials picture.
        settleUntil { studio.v<TextView>(R.id.hintText).text.toString() == studio.getString(R.string.fs_hint_no_face) }
        option(R.string.fs_c_glasses)
        // With no face found, glasses go to x 0.5 and y 0.42, compared as exact floats.
        assertEquals(listOf(0.5f, 0.42f), state.items.single().let { listOf(it.x, it.y) })
        tool(R.string.fs_tool_stickers)
        // Glasses are already placed, so the 20 sticker taps are 21 items in all. Only 20 are
        // kept, the last tap is refused, and the too-many toast shows.
        repeat(20) { tap(studio.getString(R.string.sticker)) }
        assertEquals(20, state.items.size)
        assertEquals(studio.getString(R.string.fs_too_many), ShadowToast.getTextOfLatestToast())

        // Discarding on the way out keeps nothing.
        studio.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartApp.settle(1)
        assertTrue(studio.isFinishing)
        // The negative button discards the changes, leaving the stored look at its default.
        assertEquals(FaceLook.DEFAULT, FaceStore.loadFaces(app).single().look)
    }

    @Test
    fun theFramesChipOpensTheFrameEditorEvenInKidsMode() {
        // copyTo creates the missing funny folder and would throw if the file already existed.
        val funny = File(app.filesDir, "funny/1_1.png")
        File(photo()).copyTo(funny)
        open(FaceLook.DEFAULT.copy(funnyPath = funny.path))
        tool(R.string.fs_tool_magic)
        option(R.string.fs_frames)
        // The frame editor is the same activity class, built from the intent that the frames chip
        // started.
        val frames = Robolectric.buildActivity(FaceLookActivity::class.java, shadowOf(studio).nextStartedActivity).setup().get()
        StartApp.settle(2)
        assertEquals(frames.getString(R.string.frame_title, "Anna Rossi"), frames.v<TextView>(R.id.title).text.toString())
        // Resetting the frame keeps the kid's saved funny face.
        tap(frames.getString(R.string.reset), frames)
        // The reset leaves the stored funny path unchanged.
        assertEquals(funny.path, FaceStore.loadFaces(app).single().look.funnyPath)
    }
}
