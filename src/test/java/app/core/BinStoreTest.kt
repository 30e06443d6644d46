/*
 * Checks BinStore against the "chiami_bins" preferences. Each bin key keeps its own list of app
 * packages, and an unknown key gives an empty list. Custom bins without an id or with a blank name
 * are dropped. Unparsable stored JSON for either kind loads as an empty list rather than failing.
 */
package app.core

import android.content.Context
import app.contacts.CustomItem
import com.fentaza.chiami.ui.AppBinActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BinStoreTest {
    private val activity = Robolectric.buildActivity(AppBinActivity::class.java).get()

    @Test
    fun eachBinKeepsItsOwnAppsAndCustomBinsNeedIdAndName() {
        BinStore.saveBinApps(activity, "games", listOf("com.a", "com.b"))
        assertEquals(listOf("com.a", "com.b"), BinStore.loadBinApps(activity, "games"))
        assertEquals(emptyList<String>(), BinStore.loadBinApps(activity, "tools"))

        // Of the three bins only c1 survives: an empty id removes the second, and a blank name of
        // one space removes the third.
        BinStore.saveCustomBins(activity, listOf(CustomItem("c1", "Work"), CustomItem("", "No id"), CustomItem("c3", " ")))
        assertEquals(listOf(CustomItem("c1", "Work")), BinStore.loadCustomBins(activity))
    }

    @Test
    fun unreadableStoredJsonGivesEmptyLists() {
        // The raw values are written under "apps_games" and "custom", the keys the store reads for
        // the games bin and for the custom bins.
        activity.getSharedPreferences("chiami_bins", Context.MODE_PRIVATE).edit()
            .putString("apps_games", "{").putString("custom", "not json").commit()
        assertEquals(emptyList<String>(), BinStore.loadBinApps(activity, "games"))
        assertEquals(emptyList<CustomItem>(), BinStore.loadCustomBins(activity))
    }
}
