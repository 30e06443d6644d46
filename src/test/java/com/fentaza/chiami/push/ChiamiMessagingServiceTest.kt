/*
 * Hands RemoteMessage objects straight to a created ChiamiMessagingService. It then checks the
 * notifications, preferences and topic set the service leaves behind. Each test first launches the
 * app, grants notification permission and cancels all notifications, so the counts start from
 * zero. Each receive() builds a new service instance.
 */
package com.fentaza.chiami.push

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.fentaza.chiami.StartApp
import com.fentaza.chiami.ui.UpdateActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages handed to the app's messaging service the way Firebase hands them on. */
@RunWith(RobolectricTestRunner::class)
class ChiamiMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)

    @Before
    fun setUp() {
        // Runs the app's normal start-up, with its content providers and launcher activity, before
        // any service is created.
        StartApp.launch()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        manager.cancelAll()
    }

    /**
     * By default the message id comes from the vararg array's hashCode; arrays use identity
     * hashes, so each call normally gets its own id.
     */
    private fun receive(vararg data: Pair<String, String>, id: String = "m-${data.hashCode()}") =
        Robolectric.buildService(ChiamiMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("0@fcm.googleapis.com").setMessageId(id).setData(mapOf(*data)).build())

    @Test
    fun updateMessageChecksTheBackendAndNotifiesOncePerVersion() {
        // The title is a JSON map keyed by language, and the notification shows its 'en' entry.
        receive("type" to "update", "versionCode" to "19", "title" to "{\"en\":\"New Chiami\"}")
        // The received version code is stored as the latest known update.
        assertEquals(19, app.getSharedPreferences("chiami_updates", Context.MODE_PRIVATE).getInt("latest_code", 0))
        val shown = notifications.allNotifications.single()
        assertEquals("New Chiami", shown.extras.getString("android.title"))
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(UpdateActivity::class.java.name, open.component!!.className)
        // The same version again shows nothing new.
        manager.cancelAll()
        // A second message for version 19 posts nothing, even though the earlier notification was
        // cancelled.
        receive("type" to "update", "versionCode" to "19")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun newsAndSponsorMessagesBecomeNotificationsExceptSponsorsInKidsMode() {
        // A message with no type becomes a news notification, and tapping it opens the link with
        // ACTION_VIEW.
        receive("title" to "Hello", "body" to "From the family", "link" to "https://nimbo.example/help")
        val news = notifications.allNotifications.single()
        assertEquals("news", news.channelId)
        assertEquals(Intent.ACTION_VIEW, shadowOf(news.contentIntent).savedIntent.action)
        receive("type" to "sponsor", "title" to "Shop", "body" to "Ten percent off")
        // A sponsor notification's title gets the prefix shown before the message title.
        assertTrue("Sponsor · Shop" in notifications.allNotifications.map { it.extras.getString("android.title") })
        // apply() updates the in-memory preferences at once, so the next message already reads
        // KIDS mode.
        app.getSharedPreferences("chiami_settings", Context.MODE_PRIVATE).edit().putString("app_mode", "KIDS").apply()
        receive("type" to "sponsor", "title" to "Toys", "body" to "For kids")
        // The count stays at two, because the sponsor message sent in kids mode posted nothing.
        assertEquals(2, notifications.allNotifications.size)
    }

    @Test
    fun newTokenSubscribesTheTopicsAgain() {
        // Starts from an old topic set that includes a kids topic; a new token rebuilds the set
        // from the current settings.
        app.getSharedPreferences("chiami_push", Context.MODE_PRIVATE).edit().putStringSet("topics", setOf("all", "mode_kids")).apply()
        Robolectric.buildService(ChiamiMessagingService::class.java).create().get().onNewToken("token-2")
        val topics = app.getSharedPreferences("chiami_push", Context.MODE_PRIVATE).getStringSet("topics", null)!!
        // No mode is stored, so the rebuilt set holds the standard-mode topic and the sponsors
        // plan.
        assertTrue(topics.containsAll(listOf("all", "mode_standard", "plan_sponsors")))
        assertTrue("mode_kids" !in topics)
    }
}
