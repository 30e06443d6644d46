/*
 * Installs a newer release of the app without user interaction at night, on Android 12 (API 31)
 * and later. start enqueues NightWorker once under a unique name, to run hourly while the phone is
 * charging, idle and on an unmetered network. Each run checks the hour, the screen and calls,
 * checks for a release and downloads it. It then checks the phone again and hands the file to
 * install. install writes the APK into a PackageInstaller session for the app's own package and
 * commits it, and ResultReceiver gets the outcome by broadcast. The "chiami_updates" preferences
 * are shared with the daytime update code.
 */
package com.fentaza.chiami.push

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.contacts.UpdateManager
import app.contacts.updateCheck
import compat.PackageInstallerCompat
import compat33.PackageInstallerCompat33
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Installs a downloaded update at night, while the phone is not in use.
 */
object NightUpdate {

    /**
     * With the UPDATE policy, calling start again updates the existing job under this name instead
     * of adding a second one.
     */
    private const val WORK_NAME = "night_update"
    private const val TAG = "Chiami/NightUpdate"

    private const val TEST_FILE = "test-update.apk"
    private const val TEST_WORK_NAME = "night_update_test"

    /**
     * Both ends are inclusive, so hours 1 through 5 count, from 01:00 to 05:59.
     */
    private const val FIRST_HOUR = 1
    private const val LAST_HOUR = 5

    /** Schedules the night worker for while the phone is charging and idle on an unmetered network. */
    fun start(context: Context) {
        if (Build.VERSION.SDK_INT < 31) return
        try {
            val request = PeriodicWorkRequestBuilder<NightWorker>(1, TimeUnit.HOURS)
                .setConstraints(
                    androidx.work.Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.UNMETERED)
                        .setRequiresCharging(true)
                        .setRequiresDeviceIdle(true)
                        .build(),
                ).build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request,
            )
        } catch (_: Exception) {
            // Without WorkManager there is no night update.
        }
    }

    class NightWorker(context: Context, params: WorkerParameters) :
        CoroutineWorker(context, params) {

        override suspend fun doWork(): Result {
            // Every exit reports success, so WorkManager never retries early and the next hourly
            // run tries again.
            if (Build.VERSION.SDK_INT < 31) return Result.success()
            val ctx = applicationContext
            // Without the permission nothing can be installed.
            if (!ctx.packageManager.canRequestPackageInstalls()) return Result.success()
            // For example, at 00:30 the hour is 0, which is outside 1..5, so the run ends before
            // any network use.
            if (!isNight() || !phoneIsResting(ctx)) return Result.success()
            val testing = false

            // Check again now, whatever was found during the day.
            ctx.applicationContext.getSharedPreferences("chiami_updates", Context.MODE_PRIVATE)
                .edit().putLong("checked_at", 0).apply()
            withContext(Dispatchers.IO) { updateCheck(ctx) }
            // The result is read from "latest_code" in the same preferences; a missing value reads
            // as 0, and 18 or less ends the run.
            if (ctx.applicationContext.getSharedPreferences("chiami_updates", Context.MODE_PRIVATE)
                    .getInt("latest_code", 0) <= 18
            ) {
                return Result.success()
            }

            val downloaded = withContext(Dispatchers.IO) {
                UpdateManager.downloadApk(ctx, "night.apk")
            }
            // A null result from downloadApk means there is nothing to install.
            if (downloaded == null) return Result.success()

            // Somebody might have come back while we downloaded.
            if (!phoneIsResting(ctx)) return Result.success()
            // install reads the file from cacheDir/updates/night.apk, not from the value
            // downloadApk returned.
            val apk = File(File(ctx.cacheDir, "updates"), "night.apk")
            withContext(Dispatchers.IO) { install(ctx, apk) }
            if (testing) apk.delete()
            return Result.success()
        }
    }

    /**
     * Uses the hour of day in the device's default time zone.
     */
    private fun isNight(): Boolean =
        Calendar.getInstance().get(Calendar.HOUR_OF_DAY).let { it in FIRST_HOUR..LAST_HOUR }

    /** Screen off, and no call or voice chat going on. */
    private fun phoneIsResting(context: Context): Boolean {
        // isInteractive is false when the screen is off.
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return !power.isInteractive && audio.mode != AudioManager.MODE_IN_CALL &&
            audio.mode != AudioManager.MODE_IN_COMMUNICATION
    }

    private fun install(context: Context, file: File) {
        if (Build.VERSION.SDK_INT < 31) return
        val installer = context.packageManager.packageInstaller
        // A full install for this app's own package, sized from the file.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            setSize(file.length())
            // Further session settings come from PackageInstallerCompat, plus
            // PackageInstallerCompat33 on API 33 and later.
            PackageInstallerCompat.apply(this)
            if (Build.VERSION.SDK_INT >= 33) PackageInstallerCompat33.apply(this)
        }
        // -1 means no session was created, so the catch block only abandons a session that exists.
        var sessionId = -1
        try {
            sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                session.openWrite("chiami.apk", 0, file.length()).use { out ->
                    file.inputStream().use { it.copyTo(out, 64 * 1024) }
                    // fsync forces the written bytes to storage before the session is committed.
                    session.fsync(out)
                }
                // The result arrives at ResultReceiver.
                val sender = PendingIntent.getBroadcast(
                    context, sessionId,
                    Intent(context, ResultReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(sender.intentSender)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Night update could not start", e)
            // A session that failed is abandoned so it does not stay open; runCatching ignores
            // errors from the abandon call itself.
            if (sessionId >= 0) runCatching { installer.abandonSession(sessionId) }
        }
    }

    /** Logs the install result; a session that waits for a tap is abandoned. */
    class ResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            // A missing status reads as STATUS_FAILURE and is logged by the else branch.
            val status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE,
            )
            val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
            when (status) {
                PackageInstaller.STATUS_SUCCESS -> Log.i(TAG, "Updated")
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    Log.i(TAG, "Android wants a tap; leaving it to the daytime notice")
                    // A sessionId of -1 means the extra was missing, so there is nothing to
                    // abandon.
                    if (sessionId >= 0) {
                        runCatching { context.packageManager.packageInstaller.abandonSession(sessionId) }
                    }
                }
                else -> Log.w(
                    TAG, "Not updated: $status ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}",
                )
            }
        }
    }
}
