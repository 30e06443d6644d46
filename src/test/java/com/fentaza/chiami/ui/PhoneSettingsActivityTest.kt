/*
 * Robolectric tests that open the phone settings screen from the home screen's settings dialog.
 * They check that each control either writes to Android's own services (ringer mode, interruption
 * filter, font scale) or starts the matching Settings intent, and that the help screen lists and
 * opens its topics. phone() goes home, taps the settings button, picks the phone choice and opens
 * whatever intent the home screen started. The Settings intents are read from Robolectric's record
 * of started activities, one per check, so the order of the asserts follows the order of the taps.
 */
package com.fentaza.chiami.ui

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.fentaza.chiami.R
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.PeopleDriver.app
import com.fentaza.chiami.ui.PeopleDriver.dialog
import com.fentaza.chiami.ui.PeopleDriver.home
import com.fentaza.chiami.ui.PeopleDriver.open
import com.fentaza.chiami.ui.PeopleDriver.press
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The phone settings and the Android help as the home screen's settings button opens them. */
@RunWith(RobolectricTestRunner::class)
class PhoneSettingsActivityTest {
    /**
     * Each call starts a fresh home screen through PeopleDriver.home, so every test begins from
     * the launcher.
     */
    private fun phone(): PhoneSettingsActivity {
        val wall = home()
        wall.requireViewById<View>(R.id.settingsButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).requireViewById<View>(R.id.choicePhoneSettings).performClick()
        return open(shadowOf(wall).nextStartedActivity)
    }

    /**
     * Removes the next started-for-result intent and returns its action, so each call checks
     * exactly one start, in the order the taps made them.
     */
    private fun PhoneSettingsActivity.opened(): String = shadowOf(this).nextStartedActivityForResult.intent.action!!
    /**
     * Lists the direct children in layout order.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun ringModeDoNotDisturbAndTheAndroidScreens() {
        val p = phone()
        p.requireViewById<View>(R.id.ringVibrate).performClick()
        // The vibrate choice is written to AudioManager and read back from it, not from the app's
        // own preferences.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode)
        // Without Android's access for it, do not disturb asks for that access.
        p.requireViewById<View>(R.id.dndSwitch).performClick()
        // Without notification-policy access, the switch opens Android's access screen.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, p.opened())
        // The switch stays off while access is missing.
        assertFalse(p.requireViewById<SwitchCompat>(R.id.dndSwitch).isChecked)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).setNotificationPolicyAccessGranted(true)
        p.requireViewById<View>(R.id.dndSwitch).performClick()
        // Once access is granted through the shadow, the same tap sets the priority-only
        // interruption filter.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.currentInterruptionFilter)
        // A row opens its Android screen; its help shows the guide, whose button opens the extra screen.
        val rows = p.requireViewById<ViewGroup>(R.id.androidRows).children()
        // The Wi-Fi row is found by its title text, so the test does not depend on where the row
        // sits in the list.
        val wifi = rows.first { it.requireViewById<TextView>(R.id.settingTitle).text == p.getString(R.string.tile_wifi_title) }
        wifi.performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, p.opened())
        wifi.requireViewById<View>(R.id.settingHelp).performClick()
        // The help dialog's title is the tile's guide text.
        assertEquals(p.getString(R.string.tile_wifi_res1), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        press()
        // The guide's positive button opens the internet connectivity panel, a different screen
        // from the row's own.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, p.opened())
        // The last of the phone shortcuts opens Wi-Fi settings.
        p.requireViewById<ViewGroup>(R.id.phoneShortcuts).children().last().performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, p.opened())
        p.requireViewById<View>(R.id.allSettingsButton).performClick()
        assertEquals(Settings.ACTION_SETTINGS, p.opened())
    }

    @Test
    fun textSizeIsWrittenToAndroidsSettings() {
        val p = phone()
        p.requireViewById<View>(R.id.textLargest).performClick()
        // FONT_SCALE is a float, so it is compared with a 0.001 tolerance; the largest choice is
        // 1.3.
        assertEquals(1.3f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE), 0.001f)
    }

    @Test
    fun helpTopicsComeFromTheTilesAndTheConfig() {
        // The served config is set up before the screen opens, so its help topics are in the list.
        StartApp.servedConfig()
        val p = phone()
        p.requireViewById<View>(R.id.phoneSettingsHelp).performClick()
        val help: AndroidHelpActivity = open(shadowOf(p).nextStartedActivity)
        val topics = help.requireViewById<ViewGroup>(R.id.helpTopics).children()
        // Nineteen topics are expected, written as 17 + 2; indices 0 and 17 and the last one are
        // checked below, so a change in count or order breaks these asserts.
        assertEquals(17 + 2, topics.size)
        topics[0].performClick()
        assertEquals(help.getString(R.string.tile_home_app_res1), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        press()
        // The first topic's guide leads to Android's home app settings.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(help).nextStartedActivity.action)
        topics.last().performClick()
        press()
        // The last topic's guide opens a web page whose address comes from the served config.
        assertEquals("https://acme-backend.example/help/android", shadowOf(help).nextStartedActivity.dataString)
        topics[17].performClick()
        press()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(help).nextStartedActivity.action)
    }
}
