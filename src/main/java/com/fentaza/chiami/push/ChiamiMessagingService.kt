/*
 * Turns each push message into either an update check with an update notice, or a shown
 * notification, and resubscribes to topics when the push token changes. The "type" field in the
 * data map picks the path and defaults to "news". Title and body pass through text, which unwraps
 * a JSON translated object into its localized string. Update messages return after their own
 * branch, sponsor messages are dropped in kids mode or without the entitlement, and every other
 * message that has some text reaches Notify.show.
 */
package com.fentaza.chiami.push

import app.contacts.AppMode
import app.core.LocalizedParser
import app.contacts.UpdateManager
import app.contacts.updateCheck
import app.contacts.getAppMode
import com.fentaza.chiami.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.core.Entitlements.currentPlan
import app.core.Entitlements.hasEntitlement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ChiamiMessagingService : FirebaseMessagingService() {

    /** A message field may be a translated object sent as a string. */
    private fun text(raw: String?): String {
        // Null or blank input gives "", so callers can fall back with ifBlank or takeIf.
        if (raw == null || raw.isBlank()) return ""
        val trimmed = raw.trim()
        // Only text starting with "{" is treated as JSON; anything else comes back trimmed.
        if (!trimmed.startsWith("{")) return trimmed
        return try {
            LocalizedParser.parseLocalized(JSONObject(trimmed)).localize()
        } catch (_: Exception) {
            trimmed
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val kind = data["type"].orEmpty().ifEmpty { "news" }

        // A newer release: check for it right away, then tell the person.
        if (kind == "update") {
            // A missing or non-numeric versionCode becomes 0, which fails the test below, so the
            // branch then only returns.
            val newCode = data["versionCode"]?.toIntOrNull() ?: 0
            if (newCode > 18) {
                // runBlocking keeps this callback waiting until the check on the IO dispatcher
                // finishes, so notifyUpdate runs after it.
                kotlinx.coroutines.runBlocking {
                    applicationContext.getSharedPreferences("chiami_updates", MODE_PRIVATE)
                        .edit().putLong("checked_at", 0).apply()
                    withContext(Dispatchers.IO) { updateCheck(this@ChiamiMessagingService) }
                }
                // A blank title or body is passed to notifyUpdate as null.
                val title = text(data["title"]).takeIf { it.isNotBlank() }
                val body = text(data["body"]).takeIf { it.isNotBlank() }
                UpdateManager.notifyUpdate(this, title, body)
            }
            return
        }

        // Sponsor messages are not shown in kids mode or without the entitlement.
        val mode = getAppMode(this)
        if (kind == "sponsor") {
            if (mode == AppMode.KIDS) return
            if (!hasEntitlement(this)) return
            currentPlan(this)
        }

        // Data fields win, and the notification payload fills in only when the data text is blank.
        val title = text(data["title"]).ifBlank {
            message.notification?.title.orEmpty()
        }
        val body = text(data["body"]).ifBlank {
            message.notification?.body.orEmpty()
        }
        // A message with neither a title nor a body shows nothing.
        if (title.isBlank() && body.isBlank()) return

        val link = data["link"]?.trim()?.takeIf { it.startsWith("https://") }
        val shownTitle = if (kind == "sponsor") "${getString(R.string.sponsor)} · $title" else title

        // Notification id: from the message id, else from the title.
        val dedupKey = message.messageId ?: title
        // The notice id is the hash of the key; a blank shownTitle falls back to the news string.
        Notify.show(this, dedupKey.hashCode(), "news", shownTitle.ifBlank { getString(R.string.news) }, body, link)
    }

    override fun onNewToken(token: String) {
        // A fresh token needs its topic subscriptions made again.
        Push.forgetTopics(this)
        Push.syncTopics(this)
    }
}
