/*
 * Tests KidsSafety's restriction rules for packages and labels, its daily limit, the removal of
 * blocked Kids favourites according to the config's approved list, and the foreground time summed
 * from usage events. Config tests write "chiami_config.json" directly, so freshConfig clears the
 * cached config before and after each test to make the new file be read.
 */
package app.contacts

import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.Context
import com.fentaza.chiami.ui.BaseActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidsSafetyTest {
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
    private fun game(pkg: String) = LaunchableApp(pkg, "$pkg.Main", pkg)
    private fun config(json: String) = File(activity.filesDir, "chiami_config.json").writeText(json)

    @Before
    @After
    fun freshConfig() {
        AppHelpers.cachedConfig = null
    }

    @Test
    fun restrictedByListPrefixOrWholeWordButNeverThisApp() {
        // Matches come from a listed package, a prefix that ignores case, or a whole word:
        // "my_browser" matches, while "browsers" does not.
        assertTrue(KidsSafety.isRestrictedPackage("com.android.chrome", null))
        assertTrue(KidsSafety.isRestrictedPackage("COM.Facebook.katana.beta", null))
        assertTrue(KidsSafety.isRestrictedPackage("com.example.my_browser", null))
        assertFalse(KidsSafety.isRestrictedPackage("com.browsers", null))
        // The label counts too: "Fire-Browser!" matches, while "Puzzle Signals" does not.
        assertTrue(KidsSafety.isRestrictedPackage("com.example.fire", "Fire-Browser!"))
        assertFalse(KidsSafety.isRestrictedPackage("com.example.puzzle", "Puzzle Signals"))
        // A blank package counts as restricted, but this app's own package never does, whatever
        // its label.
        assertTrue(KidsSafety.isRestrictedPackage(" ", null))
        assertFalse(KidsSafety.isRestrictedPackage("com.fentaza.chiami", "Browser"))
    }

    @Test
    fun aNegativeStoredLimitReadsAsNoLimit() {
        val prefs = activity.getSharedPreferences("chiami_kids_safety", Context.MODE_PRIVATE)
        prefs.edit().putInt("daily_limit_minutes", -5).commit()
        // A negative stored limit reads as 0, no limit; a positive one is returned as stored.
        assertEquals(0, KidsSafety.getDailyLimitMinutes(activity))
        prefs.edit().putInt("daily_limit_minutes", 90).commit()
        assertEquals(90, KidsSafety.getDailyLimitMinutes(activity))
    }

    @Test
    fun withAnApprovedListOnlyApprovedAndBuiltInGamesStay() {
        // The approved list names WhatsApp and an invalid package; only a valid approved game and
        // "chess", which has no dots, remain.
        config("""{"kids_games":{"approved":[{"package":"com.game.one"},{"package":"com.whatsapp"},{"package":"bad name"}]}}""")
        saveFavourites(activity, AppMode.KIDS, listOf(game("com.game.one"), game("com.game.two"), game("chess"), game("com.whatsapp")))
        KidsSafety.hideBlockedApps(activity)
        // WhatsApp goes although it is approved, and com.game.two goes because it is not approved.
        assertEquals(listOf(game("com.game.one"), game("chess")), getFavourites(activity, AppMode.KIDS))
    }

    @Test
    fun withoutAnApprovedListOnlyRestrictedAppsGo() {
        // An empty config has no approved list, so the unlisted game stays and only Instagram, a
        // restricted app, is removed.
        config("{}")
        saveFavourites(activity, AppMode.KIDS, listOf(game("com.game.two"), game("com.instagram.android")))
        KidsSafety.hideBlockedApps(activity)
        assertEquals(listOf(game("com.game.two")), getFavourites(activity, AppMode.KIDS))
    }

    @Test
    fun foregroundTimeCountsAppsOpenAtEitherEnd() {
        val manager = activity.getSystemService(UsageStatsManager::class.java)!!
        val usage = shadowOf(manager)
        // Window 1000 to 4000: "a" goes to the background at 1500 with no foreground before it, so
        // it counts from 1000 (500).
        usage.addEvent("a", 1500, Event.MOVE_TO_BACKGROUND)
        usage.addEvent("a", 2000, Event.MOVE_TO_FOREGROUND)
        // A second foreground while "a" is already open changes nothing: 2000 to 3000 counts 1000,
        // and the extra background at 3200 adds none.
        usage.addEvent("a", 2500, Event.MOVE_TO_FOREGROUND)
        usage.addEvent("a", 3000, Event.MOVE_TO_BACKGROUND)
        usage.addEvent("a", 3200, Event.MOVE_TO_BACKGROUND)
        usage.addEvent("c", 3300, Event.MOVE_TO_FOREGROUND)
        // "c" is not among the packages asked for; "b" is still open at the end, so 3500 to 4000
        // counts 500.
        usage.addEvent("b", 3500, Event.MOVE_TO_FOREGROUND)
        assertEquals(500L + 1000L + 500L, KidsSafety.foregroundTime(manager, setOf("a", "b"), 1000, 4000))
    }
}
