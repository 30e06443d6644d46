/*
 * A single Robolectric test with native graphics. It writes a one-colour JPEG into the cache,
 * walks home, owner card and edit screen, and returns that file as the result of the photo pick.
 * It then checks the enhancer offer, the image-send intent built from a card drawn into the cache,
 * and that the dialog's positive button starts the picker again. Native graphics mode makes
 * bitmaps decode and draw real pixels, which the size check on the drawn card needs.
 */
package com.fentaza.chiami.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.io.File

/** The photo-enhancer card, offered when the owner picks a new photo on the owner card's edit screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEnhancerTest {
    /**
     * The application whose cache directory holds both the picked photo and the drawn card.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Settles one round at a time, up to 30 rounds, and fails if the condition still does not
     * hold.
     */
    private fun settleUntil(done: () -> Boolean) {
        repeat(30) { if (!done()) StartApp.settle(1) }
        assertTrue(done())
    }

    @Test
    fun aNewOwnerPhotoGoesOnACardSentToTheOtherAppAndAnotherPhotoCanBePickedAfter() {
        val picked = File(app.cacheDir, "owner.jpg")
        // An 800x600 bitmap filled with one colour and saved as a quality-90 JPEG, standing for
        // the photo the owner picks.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(0xFFE0AC8A.toInt()) }
            .let { b -> picked.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The graphics library sets itself up on the thread that reads the first picture: the test's.
        BitmapFactory.decodeFile(picked.path)
        // The stub server and the file-provider folder reset come before the home screen starts.
        StubServer.start()
        StartApp.forgetFileProviderFolders()
        val home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        home.findViewById<View>(R.id.ownerBanner)!!.performClick()
        val card = Robolectric.buildActivity(OwnerInfoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        card.findViewById<View>(R.id.ownerEditButton)!!.performClick()
        val edit = Robolectric.buildActivity(OwnerInfoEditActivity::class.java, shadowOf(card).nextStartedActivity).setup().get()

        edit.findViewById<View>(R.id.choosePhotoButton)!!.performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        // The file URI is returned as the picker's result, as a photo picker would answer.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The offer is a list dialog; the test waits until its list view exists.
        settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }

        // Outside kids mode only the portrait card is offered.
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        val kinds = offer.listView
        // Exactly one kind is listed.
        assertEquals(1, kinds.adapter.count)
        // The row view comes from the adapter so the click carries a real item view.
        kinds.performItemClick(kinds.adapter.getView(0, null, kinds), 0, 0)
        StartApp.settle(1)

        val send = shadowOf(edit).nextStartedActivity
        // Action and package are compared as a pair: an ACTION_SEND to one fixed package.
        assertEquals(Intent.ACTION_SEND to "com.google.android.apps.bard", send.action to send.`package`)
        assertEquals("image/jpeg", send.type)
        // The stream is the file-provider URI of the drawn card, the same file that is decoded
        // from the cache's camera folder below.
        assertEquals(Uri.parse("content://com.fentaza.chiami.fileprovider/camera/enhance_card.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals(edit.getString(R.string.enhance_prompt), send.getStringExtra(Intent.EXTRA_TEXT))
        val drawn = BitmapFactory.decodeFile(File(app.cacheDir, "camera/enhance_card.jpg").path)
        // The card is drawn at 1080x1980 whatever the size of the 800x600 input.
        assertEquals(1080 to 1980, drawn.width to drawn.height)

        // "Use the new photo" opens the picker again for the picture the other app made.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(1)
        // The second start uses the same action as the first pick.
        assertEquals(pick.action, shadowOf(edit).nextStartedActivityForResult.intent.action)
    }
}
