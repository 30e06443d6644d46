/*
 * Drives kids settings through its rows and dialogs and checks the values they leave where
 * KidsSafety and getAppMode read them. The activity is built once per test instance. dialog()
 * takes the latest dialog shown, and ok() presses its positive button and then idles the main
 * looper, so work posted by the press has run before the next check.
 */
package com.fentaza.chiami.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.contacts.AppMode
import app.contacts.KidsSafety
import app.contacts.getAppMode
import com.fentaza.chiami.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Kids settings, driven through its rows; KidsSafety reads what they write. */
@RunWith(RobolectricTestRunner::class)
class KidsSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val kids = Robolectric.buildActivity(KidsSettingsActivity::class.java, Intent(app, KidsSettingsActivity::class.java)).setup().get()
    private fun click(id: Int) = kids.findViewById<Button>(id)!!.performClick()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun ok() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Returns 0 when the key is absent, so a reset that removes it also reads as 0.
     */
    private fun limit() = app.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE).getInt("daily_limit_minutes", 0)

    @Test
    fun limitWhatsAppCallsResetAndTheModeAreWrittenWhereKidsSafetyReadsThem() {
        // Usage access is set to ignored, so choosing a limit leads to a request for it.
        shadowOf(kids.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        click(R.id.kidsLimitRow)
        // The item at position 2 of the limit list sets 60 minutes.
        dialog().listView.performItemClick(null, 2, 2)
        assertEquals(60, limit())
        assertEquals("Daily game time: 60 minutes", kids.findViewById<Button>(R.id.kidsLimitRow)!!.text.toString())
        // The limit is counted with usage access, which the phone has not given yet.
        ok()
        // Confirming opens the system usage access settings for a result.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(kids).nextStartedActivityForResult.intent.action)

        kids.findViewById<CompoundButton>(R.id.kidsWhatsAppSwitch)!!.performClick()
        assertTrue(KidsSafety.isWhatsAppCallsAllowed(app))

        click(R.id.kidsResetRow)
        ok()
        assertEquals(0, limit())

        // The mode row toggles: the first confirmation switches to kids mode, the second back to
        // standard.
        click(R.id.kidsModeRow)
        ok()
        assertEquals(AppMode.KIDS, getAppMode(app))
        click(R.id.kidsModeRow)
        ok()
        assertEquals(AppMode.STANDARD, getAppMode(app))
    }
}
