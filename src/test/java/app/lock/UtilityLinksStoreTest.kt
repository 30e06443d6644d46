/*
 * Checks how UtilityLinksStore loads its links under Robolectric. A first load copies the entries
 * from an older links file into the Other category. Later loads read only the store's own
 * preferences, and an unknown group or broken JSON still loads without failing. Both tests use one
 * built activity as the Context for every preferences file.
 */
package app.lock

import android.content.Context
import app.contacts.LinkCategory
import app.contacts.UtilityLink
import com.fentaza.chiami.ui.UtilitiesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilityLinksStoreTest {
    /**
     * The activity is only built, never set up, because the tests need nothing from it but a
     * Context.
     */
    private val activity = Robolectric.buildActivity(UtilitiesActivity::class.java).get()
    private val prefs = activity.getSharedPreferences("chiami_utilities", Context.MODE_PRIVATE)

    @Test
    fun firstLoadImportsTheFavouriteLinksOnceUnderOther() {
        // The old file holds one title and URL pair with no group; the expected result puts it
        // under OTHER.
        activity.getSharedPreferences("chiami_links", Context.MODE_PRIVATE).edit()
            .putString("links", """[{"title":"News","url":"https://news.example"}]""").commit()
        assertEquals(listOf(UtilityLink(LinkCategory.OTHER, "News", "https://news.example")), UtilityLinksStore.loadLinks(activity))

        // Saving an empty list and then loading again must give an empty list, so the import does
        // not run a second time.
        UtilityLinksStore.saveLinks(activity, arrayListOf())
        assertEquals(emptyList<UtilityLink>(), UtilityLinksStore.loadLinks(activity))
    }

    @Test
    fun anUnknownGroupReadsAsOtherAndBrokenJsonAsEmpty() {
        // The migrated flag is set together with the entry, so this load reads the short g/t/u
        // keys and no import adds to them.
        prefs.edit().putBoolean("migrated_links", true)
            .putString("links", """[{"g":"BANK","t":"Bank","u":"https://bank.example"}]""").commit()
        assertEquals(listOf(UtilityLink(LinkCategory.OTHER, "Bank", "https://bank.example")), UtilityLinksStore.loadLinks(activity))
        prefs.edit().putString("links", "[").commit()
        assertEquals(emptyList<UtilityLink>(), UtilityLinksStore.loadLinks(activity))
    }
}
