/*
 * Opens the face-look editor from the home screen and checks that each edit is saved to FaceStore
 * at once: dragging and enlarging a sticker, colour, shape, width, decoration, delete and reset.
 * home() seeds FaceStore before the wall is built. opened() turns the intent the wall started into
 * a real FaceLookActivity, so the editor works on the same stored face. Views are found by walking
 * the whole view tree and matching their text or content description. Touches use pixel positions
 * derived from the face view's width.
 */
package com.fentaza.chiami.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.contacts.AppMode
import app.contacts.Decor
import app.contacts.Face
import app.contacts.FaceLook
import app.contacts.FrameShape
import app.contacts.PlacedSticker
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.view.CircleFaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import java.io.File

/** The face-look editor, opened from the home screen's dress-up button. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceLookActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun home(vararg faces: Face): FaceWallActivity {
        // The stub server is started before the activity is built, so anything the wall fetches
        // while starting is answered.
        StubServer.start()
        // Faces must be stored before the activity is built, so the wall loads them as it starts.
        FaceStore.saveFaces(app, faces.toList())
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        return home
    }

    /** The screen the home screen started, started the way Android does. */
    private fun opened(from: android.app.Activity): FaceLookActivity {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(FaceLookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FaceLookActivity::class.java, intent).setup().get().also { StartApp.settle(2) }
    }

    private fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!
    /**
     * Lists the view first and then every descendant, depth first, so first{} prefers views higher
     * up the tree.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Fails with NoSuchElementException if no TextView in the tree shows exactly this text.
     */
    private fun tap(root: View, text: String) = all(root).first { (it as? TextView)?.text?.toString() == text }.performClick()
    /**
     * Both the down time and the event time are the current uptime; x and y are pixels in the
     * view's own coordinates.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun dressUpEditsTheFrameAndStickersAndTheHomeScreenShowsTheLook() {
        // The sticker is placed at 0.3 and 0.3 of the face with scale 0.4, all as fractions of the
        // face's size.
        val star = PlacedSticker("b:icon_star", 0.3f, 0.3f, 0.4f)
        val wall = home(Face(1, null, "Anna Rossi", null, 0, "", "", "", FaceLook.DEFAULT.copy(stickers = listOf(star))))
        wall.v<View>(R.id.dressUpButton).performClick()
        val editor = opened(wall)
        val root = editor.window.decorView
        val face = editor.v<CircleFaceView>(R.id.faceView)
        // Fractions become touch points by multiplying with d: on a 400 px face, 0.3 lands at 120
        // px.
        val d = face.width.toFloat()

        // The sticker is picked up where it sits, dragged, made bigger, and kept where it was let go.
        touch(face, MotionEvent.ACTION_DOWN, 0.3f * d, 0.3f * d)
        assertEquals(View.VISIBLE, editor.v<View>(R.id.controls).visibility)
        touch(face, MotionEvent.ACTION_MOVE, 0.5f * d, 0.4f * d)
        touch(face, MotionEvent.ACTION_UP, 0.5f * d, 0.4f * d)
        editor.v<View>(R.id.enlargeButton).performClick()
        val moved = FaceStore.loadFaces(app)[0].look.stickers.single()
        // Values are rounded to two decimals so small float errors do not fail the test; one
        // enlarge press takes the scale from 0.4 to 0.46.
        assertEquals(listOf(0.5f, 0.4f, 0.46f), listOf(moved.x, moved.y, moved.scale).map { Math.round(it * 100) / 100f })

        // Colour, shape, width and decoration, each saved at once; delete takes the sticker off.
        all(root).first { it.contentDescription == editor.getString(R.string.ink_section) }.performClick()
        tap(root, editor.getString(R.string.shape_round))
        tap(root, editor.getString(R.string.width_thick))
        tap(root, editor.getString(R.string.decor_hearts))
        editor.v<View>(R.id.deleteButton).performClick()
        val look = FaceStore.loadFaces(app)[0].look
        // Expected look: the chosen colour, ROUND, width 9 for thick, HEARTS, and no stickers
        // after the delete.
        assertEquals(FaceLook(0xFFD63384.toInt(), FrameShape.ROUND, 9, Decor.HEARTS, null, emptyList(), null), look)

        // Back home, the face wears its new frame colour.
        editor.v<View>(R.id.backButton).performClick()
        assertTrue(editor.isFinishing)
        // A fresh wall is built so it reloads the stored look instead of showing what it drew
        // before.
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        val tile = all(home.v<View>(R.id.scrollContainer)).filterIsInstance<CircleFaceView>().first()
        val picture = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888)
        tile.draw(Canvas(picture))
        // The pixel at row 2 of the centre column sits at the top edge of the tile, where the
        // round frame is drawn in the new colour.
        assertEquals(0xFFD63384.toInt(), picture.getPixel(tile.width / 2, 2))

        // Reset puts the plain look back.
        home.v<View>(R.id.dressUpButton).performClick()
        val again = opened(home)
        tap(again.window.decorView, again.getString(R.string.reset))
        // Reset restores FaceLook.DEFAULT exactly, which also clears the sticker list.
        assertEquals(FaceLook.DEFAULT, FaceStore.loadFaces(app)[0].look)
    }
}
