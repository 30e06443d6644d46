package com.fentaza.chiami.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.contacts.Face
import app.contacts.FaceLook
import app.core.FaceStore
import com.fentaza.chiami.StartApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.io.File

/** Drives the people screens as a user does: the home screen started by the launcher, its dialogs and the screens it opens. */
object PeopleDriver {
    val app get() = RuntimeEnvironment.getApplication()

    fun home(vararg faces: Face): FaceWallActivity {
        StubServer.start()
        if (faces.isNotEmpty()) FaceStore.saveFaces(app, faces.toList())
        StartApp.forgetFileProviderFolders()
        StartApp.afterSetup()
        val wall = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup().get()
        StartApp.settle(3)
        return wall
    }

    /** Starts the screen [intent] names, as Android would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { StartApp.settle(2) }
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Lets the app work (its background work included) until [done], for at most [rounds] tenths of a second. */
    fun waitFor(rounds: Int = 50, done: () -> Boolean) {
        repeat(rounds) { if (done()) return; StartApp.settle(1) }
        check(done()) { "still waiting" }
    }

    /** The items of the list dialog on screen, once one is up. */
    fun items(): List<String> {
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing && it.listView != null } }
        return dialog().listView.adapter.let { a -> List(a.count) { a.getItem(it).toString() } }
    }

    fun choose(item: Int) {
        items()
        dialog().listView.performItemClick(null, item, 0)
        StartApp.settle(2)
    }

    fun press(button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog().getButton(button).performClick()
        StartApp.settle(2)
    }

    /** The text fields of the latest dialog, in order. */
    fun fields(): List<EditText> {
        fun walk(v: View): List<EditText> = when (v) {
            is EditText -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(dialog().window!!.decorView)
    }

    /** Answers the screen the activity started for a result; the intent it was started with. */
    fun answer(activity: Activity, code: Int, data: Intent? = null): Intent {
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(intent, code, data)
        StartApp.settle(2)
        return intent
    }

    /** A w x h JPEG photo: red on the left half, green on the right. */
    fun photo(file: File, w: Int = 800, h: Int = 600): File {
        file.parentFile!!.mkdirs()
        val pixels = IntArray(w * h) { if (it % w < w / 2) Color.RED else Color.GREEN }
        file.outputStream().use { Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    fun face(id: Long, name: String, photo: String? = null, address: String = "") =
        Face(id, "lk$id", name, photo, id.toInt(), "", address, "", FaceLook.DEFAULT)
}
