/*
 * Nudges new users to finish setup through a daily background job. start enqueues a unique
 * periodic WorkManager job whose first run comes about two hours later. Each run of ReminderWorker
 * calls remindIfDue, and when that returns false the worker cancels its own job through stop.
 * remindIfDue counts whole days from a stored start time and records the last day it handled, so
 * at most one reminder is posted per day index. It stops at day TRIAL_DAYS, or once isSetUp sees a
 * saved face and this package resolving as the default Home activity.
 */
package com.fentaza.chiami.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fentaza.chiami.R
import app.core.FaceStore
import helpers.SetupLink
import java.util.concurrent.TimeUnit

/** First-week reminders, posted at most once a day on the "setup" channel, until
 *  Chiami has a face on file and is the default Home app. */
object SetupReminders {

    private const val PREFS = "chiami_reminders"
    private const val KEY_LAST_DAY = "last_day"
    private const val WORK_NAME = "setup_reminders"
    /**
     * This is the number of milliseconds in 24 hours, used for integer day counting.
     */
    private const val DAY_MS = 86_400_000L
    /**
     * A fixed id means each new reminder replaces the one before it instead of stacking.
     */
    private const val NOTIFICATION_ID = 7001

    const val TRIAL_DAYS = 7

    /** True when at least one face is saved AND Chiami is the default Home app. */
    fun isSetUp(context: Context): Boolean {
        val faces = FaceStore.loadFaces(context).isNotEmpty()
        if (!faces) return false
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val info: ResolveInfo? = try {
            // When several Home apps exist and none is the default, this resolves to the system
            // chooser, whose package differs from ours, so the check fails.
            context.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        } catch (e: Exception) {
            // A failed lookup is treated as "not the default Home app".
            null
        }
        val isDefaultHome = info?.activityInfo?.packageName == context.packageName
        return faces && isDefaultHome
    }

    fun start(context: Context) {
        val request = PeriodicWorkRequest
            .Builder(ReminderWorker::class.java, 1, TimeUnit.DAYS)
            .setInitialDelay(2, TimeUnit.HOURS)
            .build()
        // If WorkManager throws here, the failure is swallowed and no job is scheduled.
        try {
            // With KEEP, calling start again leaves an already scheduled job and its timing
            // untouched.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        } catch (e: Exception) {
        }
    }

    fun stop(context: Context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        } catch (e: Exception) {
        }
    }

    /** Posts the setup reminder at most once per day during the first TRIAL_DAYS days,
     *  counted from plan_started_at. Returns false once reminders are no longer needed. */
    fun remindIfDue(context: Context): Boolean {
        val clock = context.applicationContext
            .getSharedPreferences("chiami_entitlement", Context.MODE_PRIVATE)
        // The start time is read from the "chiami_entitlement" preferences file, not this object's
        // PREFS.
        var trialStart = clock.getLong("plan_started_at", 0)
        // On the first run with no stored value, counting starts from now.
        if (trialStart == 0L) {
            trialStart = System.currentTimeMillis()
            clock.edit().putLong("plan_started_at", trialStart).apply()
        }
        if (trialStart == 0L) return true

        // For example, a start at 10:00 and a check 47 hours later gives 169,200,000 / 86,400,000
        // = 1, so this is day 1.
        val day = ((System.currentTimeMillis() - trialStart) / DAY_MS).toInt()
        if (day >= TRIAL_DAYS || isSetUp(context)) return false

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The day is marked before posting, so if Notify.show skips because notifications are off,
        // that day still counts as handled.
        if (prefs.getInt(KEY_LAST_DAY, -1) != day) {
            prefs.edit().putInt(KEY_LAST_DAY, day).apply()
            val link = SetupLink.url(context)
            Notify.show(
                context,
                NOTIFICATION_ID,
                Notify.CHANNEL_SETUP,
                context.getString(R.string.notify_setup_title),
                context.getString(
                    if (link.isNotEmpty()) R.string.notify_setup_body_link
                    else R.string.notify_setup_body
                ),
                if (link.isEmpty()) null else link
            )
        }
        // Returning true keeps the daily job scheduled, including on days when nothing was posted.
        return true
    }

    class ReminderWorker(context: Context, params: WorkerParameters) :
        CoroutineWorker(context, params) {

        override suspend fun doWork(): Result {
            val keep = remindIfDue(applicationContext)
            // The worker reports success either way, so WorkManager does not retry the run.
            if (!keep) stop(applicationContext)
            return Result.success()
        }
    }
}
