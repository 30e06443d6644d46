/*
 * Starts the home screen the way the launcher does and drives it only through its views. It checks
 * the family row and grid, search, how a tap reaches a person in each mode, permission order, page
 * layout, timeouts, each button's target, the emergency hold, the battery chip, the front row,
 * leaving to another launcher, the plan gate, kids mode and the PIN button. start() starts the
 * stub server, runs first-run setup, seeds FaceStore, and keeps the ActivityController in home.
 * Every view helper reads through wall, which follows the latest controller. Timed behaviour is
 * reached with idleFor, which advances the main looper in 100 ms steps so posted work runs in
 * order.
 */
package com.fentaza.chiami.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppMode
import app.contacts.Face
import app.contacts.FaceLook
import app.contacts.ThemeColors
import app.contacts.getAppMode
import app.core.FaceStore
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.alarms.AlarmsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.time.Duration

/** The home screen as the launcher starts it, driven through its own views. */
@RunWith(RobolectricTestRunner::class)
class FaceWallActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start(); the helpers fail until start() runs, and calling start() again replaces the
     * controller.
     */
    private lateinit var home: ActivityController<FaceWallActivity>
    /**
     * A getter rather than a stored value, so after a second start() the helpers see the new
     * activity.
     */
    private val wall get() = home.get()

    private fun start(vararg faces: Face): FaceWallActivity {
        StubServer.start()
        StartApp.afterSetup()
        // With no faces given, whatever is already stored stays, so a second start() in one test
        // keeps the earlier faces.
        if (faces.isNotEmpty()) FaceStore.saveFaces(app, faces.toList())
        home = Robolectric.buildActivity(FaceWallActivity::class.java, StartApp.launcherIntent()).setup()
        StartApp.settle(3)
        return wall
    }

    /**
     * Builds a face with no lookup key, the id reused as its int field, and the default look; only
     * the email varies.
     */
    private fun face(id: Long, name: String, email: String = "") =
        Face(id, null, name, null, id.toInt(), email, "", "", FaceLook.DEFAULT)

    private fun <T : View> view(id: Int): T = wall.findViewById<T>(id)!!
    private fun click(id: Int) = view<View>(id).performClick()
    private fun started(): Intent? = shadowOf(wall).nextStartedActivity
    /**
     * Family tiles are the children of scrollContainer in the order they are shown.
     */
    private fun familyTile(i: Int): View = view<ViewGroup>(R.id.scrollContainer).getChildAt(i)
    private fun grid() = view<RecyclerView>(R.id.faceGrid)
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
    private fun grant(vararg p: String) = shadowOf(app).grantPermissions(*p)
    // The clock moves in steps, so the timers and animation frames on the way run in turn.
    private fun idleFor(d: Duration) = repeat((d.toMillis() / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    /**
     * Fails with a ClassCastException unless the latest dialog is an AlertDialog.
     */
    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(1)
    }
    private fun resume() {
        // Pausing and resuming reruns the wall's onResume work, such as the plan check and the
        // away-window check.
        home.pause().resume()
        StartApp.settle(2)
    }

    /** Contacts with one phone number each (id 1 to 9): the phone's contacts app, played here. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers only Data.CONTENT_URI, with one row per selection argument; argument "5" gives
         * id 5 and the number +39333000005.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? {
            if (uri != ContactsContract.Data.CONTENT_URI) return null
            // MatrixCursor needs one value per projection column, so the six values must match the
            // projection the wall asks for.
            return MatrixCursor(p).apply {
                a.orEmpty().forEach { id ->
                    addRow(arrayOf(id, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+3933300000$id", 2, null))
                }
            }
        }
        /**
         * Every write and type lookup does nothing; the wall only reads phone rows here.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun wallShowsStoredFacesThenSamplesFamilyRowFirst() {
        start(face(1, "Anna Rossi"), face(2, "Marco Rossi"), face(3, "Lucia Bianchi"))
        // Three stored faces give the family row four children and the grid six items.
        assertEquals(4, view<ViewGroup>(R.id.scrollContainer).childCount)
        assertEquals(6, grid().adapter!!.itemCount)
        assertTrue(familyTile(0).contentDescription.contains("Anna Rossi"))
        // A fresh install is painted in its theme.
        assertEquals(ThemeColors.LIGHT_BLUE.background, (view<View>(R.id.rootLayout).background as ColorDrawable).color)
    }

    @Test
    fun nameSearchFiltersTheGridAndANewIntentClearsIt() {
        start(face(1, "Anna Rossi"), face(2, "Marco Rossi"), face(3, "Lucia Bianchi"), face(4, "Marta Verdi"))
        // Standard mode shows the field (kids mode alone adds the row beside it).
        assertTrue(view<View>(R.id.inputField).isShown)
        // "ma" matches "Marco Rossi" and "Marta Verdi" even though both start with a capital, so
        // the filter ignores case; the other two names do not match.
        view<EditText>(R.id.inputField).setText("ma")
        assertEquals(2, grid().adapter!!.itemCount)
        assertEquals(View.GONE, view<View>(R.id.chipScroll).visibility)
        // Returning through the launcher intent clears the search and brings the chip row back.
        home.newIntent(StartApp.launcherIntent())
        assertEquals("", view<EditText>(R.id.inputField).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.chipScroll).visibility)
    }

    @Test
    fun tappingAFaceReachesItInTheCurrentMode() {
        // Registered under the real contacts authority, so the wall's number lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        start(face(1, "Anna Rossi", "anna@example.org"), face(2, "Marco Rossi"), face(3, "Lucia"), face(4, "Marta"), face(5, "Paolo"))
        familyTile(0).performClick()
        // With CALL_PHONE granted, call mode places the call directly.
        assertEquals(Intent.ACTION_CALL, started()!!.action)
        // The grid's faces go the same way: Paolo, the fifth, is the grid's first.
        click(R.id.secondItem)
        StartApp.settle(1)
        grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sms = started()!!.data!!
        // Paolo has id 5, so the provider's row gives the number +39333000005.
        assertEquals("smsto" to "+39333000005", sms.scheme to sms.schemeSpecificPart)
        click(R.id.fourthItem)
        familyTile(0).performClick()
        // In this mode the tap writes an email, with the @ percent-encoded as %40 in the mailto
        // URI.
        assertEquals(Uri.parse("mailto:anna%40example.org"), started()!!.data)
    }

    @Test
    fun withoutContactsAccessCallsAreAskedAfterThatAnswerAndATapOffersTheAppSettings() {
        start(face(1, "Anna Rossi"))
        // One request at a time: the call permission waits for the contacts answer.
        val contacts = shadowOf(wall).lastRequestedPermission
        // At first only READ_CONTACTS is requested.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), contacts.requestedPermissions.toList())
        // The denial is delivered by hand, and only after that does the wall ask for CALL_PHONE.
        wall.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(wall).lastRequestedPermission.requestedPermissions.toList())
        familyTile(0).performClick()
        positive()
        // The dialog's positive button opens the app details settings page so access can be
        // granted there.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started()!!.action)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun facesPerPageSetsTheColumnsAndNoFaceShrinksBelowATouchTarget() {
        // Eight faces per page with sixteen faces makes the wall span more than one page.
        prefs("chiami_settings").edit().putInt("faces_per_page", 8).apply()
        start(*(1L..16L).map { face(it, "Face $it") }.toTypedArray())
        val cells = (0 until grid().childCount).map { grid().getChildAt(it) as ViewGroup }
        // 8 per page: two rows of four columns.
        assertEquals(4, cells.count { it.top == 0 })
        // Two rows of 48dp faces do not fit this page, so the faces keep that size and the wall scrolls by its dots.
        assertTrue(cells.all { (it.getChildAt(0) as ViewGroup).getChildAt(0).width >= 96 })
        // The grid is taller than its scroll view, so it must scroll instead of shrinking the
        // faces.
        assertTrue(grid().height > view<View>(R.id.faceScroll).height)
        val dots = view<ViewGroup>(R.id.pageDots)
        assertTrue(dots.childCount > 1 && dots.getChildAt(0).height > 0)
        // Scrolled to its end, the wall lights its last dot.
        view<View>(R.id.faceScroll).scrollTo(0, grid().height)
        StartApp.settle(1)
        // At the end of the scroll, the dots describe themselves as the last page out of all
        // pages.
        assertEquals(wall.getString(R.string.area_image_pager, dots.childCount, dots.childCount), dots.contentDescription)
    }

    @Test
    fun anotherModeReturnsToCallModeAfterAQuietMinute() {
        start()
        click(R.id.thirdItem)
        assertTrue(view<View>(R.id.thirdItem).isSelected)
        // 61 seconds is just past the one-minute timeout.
        idleFor(Duration.ofSeconds(61))
        assertTrue(view<View>(R.id.firstItem).isSelected)
        assertFalse(view<View>(R.id.thirdItem).isSelected)
    }

    @Test
    fun modeBarBottomToolsAndTopAreaReachTheirTargets() {
        start()
        val targets = mapOf(
            R.id.appsButton to ChiamiAppsActivity::class.java.name,
            R.id.favouritesButton to FavouritesActivity::class.java.name,
            R.id.inviteButton to InviteActivity::class.java.name,
            R.id.fifthItem to HomeContactsActivity::class.java.name,
            R.id.safetyCard to FindMeActivity::class.java.name,
            R.id.ownerBanner to OwnerInfoActivity::class.java.name,
            R.id.clockView to AlarmsActivity::class.java.name,
            R.id.voiceRecorderButton to MediaStore.Audio.Media.RECORD_SOUND_ACTION,
            R.id.videoCameraButton to MediaStore.INTENT_ACTION_VIDEO_CAMERA,
            R.id.cameraButton to MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            R.id.dialerButton to Intent.ACTION_DIAL,
            R.id.messagingButton to Intent.ACTION_MAIN,
            R.id.wifiButton to "android.settings.WIFI_SETTINGS",
            R.id.bluetoothButton to "android.settings.BLUETOOTH_SETTINGS",
            R.id.hintText to Intent.ACTION_MAIN,
        )
        // Each target is compared with the started intent's component class, or with its action
        // when it has no component; the failure message names the view id.
        for ((id, target) in targets) {
            click(id)
            val intent = started()!!
            assertEquals(wall.resources.getResourceEntryName(id), target, intent.component?.className ?: intent.action)
        }
        // The add, bin, front-row, settings and tools-settings (groups) buttons open their choosers on the wall.
        for (id in listOf(R.id.addFaceButton, R.id.binButton, R.id.frontRowButton, R.id.settingsButton, R.id.toolsSettingsButton)) {
            click(id)
            StartApp.settle(2)
            assertTrue(wall.resources.getResourceEntryName(id), ShadowDialog.getLatestDialog().isShowing)
            // Each dialog is dismissed so the next button's dialog becomes the latest one.
            ShadowDialog.getLatestDialog().dismiss()
        }
        click(R.id.dressUpButton)
        // With no family faces, dress-up shows a toast instead of opening the editor.
        assertEquals(wall.getString(R.string.toast_add_family_first), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emergencyHoldDialsOnlyAfterThreeSeconds() {
        // The hold view shows the stored label and dials the stored number.
        prefs("chiami_settings").edit().putString("emergency_number", "112").putString("emergency_label", "Mum").apply()
        start()
        val hold = view<com.fentaza.chiami.view.HoldToActivateView>(R.id.actionsRow)
        assertEquals("Mum", hold.label.toString())
        assertEquals(wall.getString(R.string.emergency_hold_hint), hold.subLabel.toString())
        // Letting go early does nothing; held on, it dials once three seconds have passed.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The up event comes at once, so nothing is dialled.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        StartApp.settle(1)
        assertNull(started())
        val down = SystemClock.elapsedRealtime()
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        StartApp.settle(1)
        assertEquals(Uri.parse("tel:112"), started()!!.data)
        // The dial only happens once at least 3000 ms of the clock have passed since the press.
        assertTrue(SystemClock.elapsedRealtime() - down >= 3000)
    }

    @Test
    fun batteryChipShowsOnlyWhenLowAndUnplugged() {
        // A sticky broadcast is already there when the wall registers for it; the level is given
        // out of a scale of 100.
        fun battery(level: Int, plugged: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged))
        battery(15, 0)
        start()
        // 15 percent on battery power is low enough to show the chip.
        assertEquals(wall.getString(R.string.battery_low, 15), view<android.widget.TextView>(R.id.statusText).text.toString())
        battery(15, BatteryManager.BATTERY_PLUGGED_AC)
        StartApp.settle(1)
        // The same level while plugged in hides the chip.
        assertEquals(View.GONE, view<View>(R.id.statusText).visibility)
    }

    @Test
    fun frontRowOpensAnEntryAndALongPressRemovesIt() {
        // Entries are a JSON array of strings; a url: entry holds the address, then a tab, then
        // its label.
        prefs("chiami_front_row").edit().putString("entries", "[\"google\",\"url:https://news.example\\tNews\"]").apply()
        start()
        val row = view<ViewGroup>(R.id.chipRow)
        row.getChildAt(0).performClick()
        // The first entry opens its web page.
        assertEquals(Uri.parse("https://www.google.com"), started()!!.data)
        row.getChildAt(1).performLongClick()
        positive()
        // The long press and confirm rewrite the stored array without the removed entry.
        assertEquals("[\"google\"]", prefs("chiami_front_row").getString("entries", null))
        assertEquals(1, row.childCount)
    }

    @Test
    fun screenSaverComesAfterThreeQuietMinutes() {
        start()
        // At 179 seconds nothing has started; two more seconds cross the three-minute mark.
        idleFor(Duration.ofSeconds(179))
        assertNull(started())
        idleFor(Duration.ofSeconds(2))
        assertEquals(ScreenSaverActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun leavingConfirmedGoesToThePhonesLauncherAndAHomePressInTheAwayWindowFollows() {
        // With biometrics unavailable, leaving is confirmed by a plain dialog.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.launcher"; name = "Home" } }
        // Makes this activity the one that answers the HOME intent, so leaving has a launcher to
        // go to.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher)
        start()
        click(R.id.leaveButton)
        positive()
        assertEquals(ComponentName("org.example.launcher", "Home"), started()!!.component)
        // Leaving records an away window in chiami_owner_exit.
        assertTrue(prefs("chiami_owner_exit").getLong("away_until_elapsed", 0L) > 0L)
        // A HOME press inside that window is passed on to the other launcher again.
        home.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        resume()
        assertEquals(ComponentName("org.example.launcher", "Home"), started()!!.component)
        // Coming back any other way ends the away window.
        home.newIntent(StartApp.launcherIntent())
        resume()
        // Any other return removes the key, which ends the window.
        assertFalse(prefs("chiami_owner_exit").contains("away_until_elapsed"))
    }

    @Test
    fun withoutAPlanTheHomeEntryIsOffAndTheSubscribeScreenOpens() {
        val entry = ComponentName(app, FaceWallActivity.PACKAGE_CHIAMI_HOME_ENTRY)
        // The plan started eight days ago (8 × 86,400,000 ms), so there is no active plan.
        prefs("chiami_entitlement").edit().putLong("plan_started_at", System.currentTimeMillis() - 8 * 86_400_000L).apply()
        start()
        assertEquals(SubscribeActivity::class.java.name, started()!!.component!!.className)
        // Without a plan the home entry component is switched off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(entry))
        // A web expiry one day ahead counts as a plan on the next resume, and the entry goes back
        // to its default state.
        prefs("chiami_entitlement").edit().putLong("web_expires", System.currentTimeMillis() + 86_400_000L).apply()
        resume()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getComponentEnabledSetting(entry))
    }

    @Test
    fun kidsModeAsksForFamilyLinkOnceAndCanFallBackToStandard() {
        prefs("chiami_settings").edit().putString("app_mode", AppMode.KIDS.name).apply()
        start()
        val ask = shadowOf(wall).nextStartedActivityForResult
        assertEquals(FamilyLinkRequiredActivity::class.java.name, ask.intent.component!!.className)
        // Cancelling without extras keeps kids mode, and resuming does not ask again.
        shadowOf(wall).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        resume()
        assertNull(shadowOf(wall).nextStartedActivityForResult)
        assertEquals(AppMode.KIDS, getAppMode(app))
        // Next time the wall starts it asks again, and the screen may switch the phone to standard.
        start()
        val again = shadowOf(wall).nextStartedActivityForResult.intent
        // The use_standard extra on a cancelled result switches the app to standard mode.
        shadowOf(wall).receiveResult(again, Activity.RESULT_CANCELED, Intent().putExtra("use_standard", true))
        assertEquals(AppMode.STANDARD, getAppMode(app))
    }

    @Test
    fun pinButtonSetsANewPinOrChecksTheOldOneFirst() {
        start()
        click(R.id.pinButton)
        // With no PIN stored, the button goes straight to setting one.
        assertEquals(PinActivity.MODE_SET, shadowOf(wall).nextStartedActivityForResult.intent.getStringExtra(PinActivity.EXTRA_MODE))
        prefs("chiami_settings").edit().putString("pin_hash", "00").apply()
        click(R.id.pinButton)
        val check = shadowOf(wall).nextStartedActivityForResult.intent
        // With a pin_hash stored, the old PIN is checked first.
        assertEquals(PinActivity.MODE_VERIFY, check.getStringExtra(PinActivity.EXTRA_MODE))
        shadowOf(wall).receiveResult(check, Activity.RESULT_OK, null)
        // The new PIN is only asked for after a successful check.
        val set = shadowOf(wall).nextStartedActivityForResult.intent
        assertEquals(PinActivity.MODE_SET, set.getStringExtra(PinActivity.EXTRA_MODE))
        shadowOf(wall).receiveResult(set, Activity.RESULT_OK, null)
        // Once the new PIN is set, a toast confirms it.
        assertEquals(wall.getString(R.string.toast_parent_access), ShadowToast.getTextOfLatestToast())
    }
}
