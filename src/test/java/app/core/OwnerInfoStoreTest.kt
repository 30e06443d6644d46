/*
 * Checks OwnerInfoStore. It builds an OwnerInfo from the name set through setOwnerName plus the
 * JSON record under "info_json" in "chiami_owner". A missing or unreadable record keeps only the
 * name and defaults every other field. isLockScreenConfigured needs both the offered flag and the
 * enabled flag.
 */
package app.core

import android.content.Context
import app.contacts.EmergencyContact
import app.contacts.OwnerInfo
import app.contacts.setOwnerName
import com.fentaza.chiami.ui.OwnerInfoEditActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OwnerInfoStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("chiami_owner", Context.MODE_PRIVATE)

    @Test
    fun loadsTheRecordTheEditScreenSaves() {
        // The name is stored apart from info_json, which holds no name field, and it loads back
        // trimmed as "Ann Lee".
        setOwnerName(context, "  Ann Lee ")
        // The plain string "junk" in the contacts array is skipped, so only Bo loads.
        val contacts = JSONArray().put(JSONObject().put("name", "Bo").put("phone", "123")).put("junk")
        val json = JSONObject().put("photo", "/o.jpg").put("dob", "1950-02-03").put("address", "Road 1").put("own_phone", "555")
            .put("contacts", contacts).put("blood", "0+").put("allergies", "nuts").put("medicines", "m").put("conditions", "c")
            .put("doctor_name", "Dr B").put("doctor_phone", "777").put("language", "it").put("notes", "n")
        prefs.edit().putString("info_json", json.toString()).commit()

        assertEquals(OwnerInfo("Ann Lee", "/o.jpg", "1950-02-03", "Road 1", "555", listOf(EmergencyContact("Bo", "123")),
            "0+", "nuts", "m", "c", "Dr B", "777", "it", "n"), OwnerInfoStore.loadOwnerInfo(context))
    }

    @Test
    fun aMissingOrUnreadableRecordKeepsOnlyTheName() {
        setOwnerName(context, "Ann")
        assertEquals(OwnerInfo(name = "Ann"), OwnerInfoStore.loadOwnerInfo(context))
        prefs.edit().putString("info_json", "{broken").commit()
        // Broken JSON falls back to the same name-only record as no JSON at all.
        assertEquals(OwnerInfo(name = "Ann"), OwnerInfoStore.loadOwnerInfo(context))
    }

    @Test
    fun lockScreenIsConfiguredOnlyWhenOfferedAndEnabled() {
        val activity = Robolectric.buildActivity(OwnerInfoEditActivity::class.java).get()
        prefs.edit().putBoolean("lock_screen_enabled", true).commit()
        // lock_screen_enabled alone is not enough: lock_screen_offered must also be true before
        // the check passes.
        assertFalse(OwnerInfoStore.isLockScreenConfigured(activity))
        prefs.edit().putBoolean("lock_screen_offered", true).commit()
        assertTrue(OwnerInfoStore.isLockScreenConfigured(activity))
    }
}
