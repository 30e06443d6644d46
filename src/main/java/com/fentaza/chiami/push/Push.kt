package com.fentaza.chiami.push

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import app.core.Entitlements
import app.contacts.getAppMode
import app.lock.CountryCodeUtils
import com.google.firebase.messaging.FirebaseMessaging
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

object Push {

    private const val TAG = "Chiami/Push"
    private const val PREFS = "chiami_push"
    private const val KEY_TOPICS = "topics"

    /** Sets our FCM topic subscriptions to match this device, but only when the
     *  topic set changed since the last successful sync. */
    fun syncTopics(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        val wanted = topicsFor(context)
        val saved = prefs.getStringSet(KEY_TOPICS, emptySet()) ?: emptySet()
        // Compared as sets, so order does not matter and an unchanged device makes no Firebase
        // calls.
        if (wanted == saved) return

        // The saved set is written only if every call below is issued without throwing.
        // subscribeToTopic and unsubscribeFromTopic return tasks that are not awaited here.
        try {
            val messaging = FirebaseMessaging.getInstance()
            (saved - wanted).forEach { messaging.unsubscribeFromTopic(it) }
            (wanted - saved).forEach { messaging.subscribeToTopic(it) }
            prefs.edit { putStringSet(KEY_TOPICS, wanted) }
        } catch (e: Exception) {
            // The saved set stays as it was, so the next sync retries the whole difference.
            Log.i(
                TAG,
                "Topics not updated: ${e.message}"
            )
        }
    }

    /** Drops the saved topic set, so the next syncTopics() call subscribes to
     *  every wanted topic again. */
    fun forgetTopics(context: Context) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit { remove(KEY_TOPICS) }
    }

    /** Topics this device may receive: all, country, language, mode and plan tier. */
    fun topicsFor(context: Context): Set<String> {
        // A set, so a topic added twice appears once.
        val topics = HashSet<String>()
        // "all" and both plan topics pass the final name filter, so they are always returned.
        topics.add("all")

        val country = CountryCodeUtils.getDeviceCountryCode(context)
        // For example, "us" becomes "country_US".
        if (country.isNotEmpty()) topics.add("country_" + country.uppercase())

        val language = Locale.getDefault().language.lowercase()
        if (language.isNotEmpty()) topics.add("lang_$language")

        topics.add("mode_" + getAppMode(context).name.lowercase())

        topics.add(
            if (Entitlements.currentPlan(context) != null) "plan_sponsors"
            else "plan_none"
        )

        // FCM accepts only [a-zA-Z0-9_.~%-] in topic names.
        return topics.filter { Pattern.compile("[a-zA-Z0-9_.~%-]{1,900}").matcher(it).matches() }.toSet()
    }
}
