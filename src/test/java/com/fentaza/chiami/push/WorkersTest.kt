/*
 * Runs the app's CoroutineWorkers directly, after a full app launch in setUp has enqueued their
 * unique work. Each worker is created by the configured worker factory from hand-built
 * WorkerParameters, then its doWork runs to the end. state() reads WorkManager's record for a
 * unique work name, so a worker that cancels its own work shows up there. The last test drives
 * TokenScheduler on its own, with a scheduler on the main looper.
 */
package com.fentaza.chiami.push

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.DefaultRunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.futures.SettableFuture
import app.contacts.Face
import app.contacts.FaceLook
import app.core.FaceStore
import app.timeout.TokenScheduler
import com.fentaza.chiami.StartApp
import java.io.File
import java.time.Duration
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.StubServer

/** The background work the home screen schedules, run by the app's own WorkManager set-up. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StartApp.launch()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Gives null if no work has that name, and also if several entries exist, because of
     * singleOrNull.
     */
    private fun state(name: String): WorkInfo.State? =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().singleOrNull()?.state

    /** Creates [type] the way WorkManager does and runs it once. */
    private fun run(type: Class<out CoroutineWorker>) {
        // This is the app's WorkManager, already set up by the launch in setUp.
        val wm = WorkManagerImpl.getInstance(app)
        // The parameters carry no input data, no tags and run attempt 0. Progress and foreground
        // updates get futures that are never set.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            ProgressUpdater { _, _, _ -> SettableFuture.create() },
            ForegroundUpdater { _, _, _ -> SettableFuture.create() },
        )
        // Going through the factory gives the worker whatever the app's set-up supplies, and falls
        // back to reflection on the class name.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, type.name, params) as CoroutineWorker
        // doWork is a suspend function, so runBlocking waits for it; its Result is not checked.
        runBlocking { worker.doWork() }
    }

    @Test
    fun setupRemindersPostDailyUntilThePhoneIsSetUp() {
        // This unique work was enqueued by the launch in setUp, not by the test.
        assertEquals(WorkInfo.State.ENQUEUED, state("setup_reminders"))
        val shade = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        run(SetupReminders.ReminderWorker::class.java)
        // Two runs still leave a single notification, under id 7001.
        run(SetupReminders.ReminderWorker::class.java)
        assertEquals("setup", shade.getNotification(7001).channelId)
        assertEquals(1, shade.allNotifications.size)
        // A face on file, and Chiami the Home app: the reminders end.
        FaceStore.saveFaces(app, listOf(Face(1L, null, "Ada", null, 1, "", "", "", FaceLook.DEFAULT)))
        run(SetupReminders.ReminderWorker::class.java)
        // After the face is saved, the worker's next run cancels its own unique work.
        assertEquals(WorkInfo.State.CANCELLED, state("setup_reminders"))
    }

    @Test
    fun nightUpdateDownloadsTheNewerApkAndInstallsItWhileThePhoneRests() {
        assertEquals(WorkInfo.State.ENQUEUED, state("night_update"))
        // The worker runs with permission to install packages and with the screen off.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(app.getSystemService(PowerManager::class.java)!!).setIsInteractive(false)
        val zone = TimeZone.getDefault()
        // A zone where it is now three at night.
        val utcHour = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY)
        // Gives the hours to add to UTC to reach 3 o'clock. At 22 UTC, (3 - 22 + 24) % 24 = 5, so
        // GMT+5. At 20 UTC the result is 7, so GMT+7. An offset above 12, such as 20, becomes
        // GMT-4.
        val offset = (3 - utcHour + 24) % 24
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (if (offset > 12) "-${24 - offset}" else "+$offset")))
        // The default zone is restored in finally, so a failing run cannot leave it changed for
        // later tests.
        try {
            run(NightUpdate.NightWorker::class.java)
        } finally {
            TimeZone.setDefault(zone)
        }
        val installer = app.packageManager.packageInstaller
        // There must be exactly one installer session, opened for the app's own package.
        val session = installer.mySessions.single()
        assertEquals(app.packageName, session.appPackageName)
        // The downloaded file must match the stub server's apk byte for byte.
        assertTrue(File(app.cacheDir, "updates/night.apk").readBytes().contentEquals(File(StubServer.data, "updates/chiami-19.apk").readBytes()))
        shadowOf(installer).setSessionSucceeds(session.sessionId)
        // Android hands the installer's answer, with its status, to the receiver the commit named.
        val sent = shadowOf(app).broadcastIntents.last { it.component?.className == NightUpdate.ResultReceiver::class.java.name }
        // The commit's status PendingIntent names the result receiver. The test takes the last
        // such broadcast and adds the status itself before calling onReceive.
        NightUpdate.ResultReceiver().onReceive(app, Intent(sent).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        val log = ShadowLog.getLogsForTag("Chiami/NightUpdate").map { it.msg }
        // The log list is the failure message, so a miss shows what was actually logged.
        assertTrue(log.toString(), "Updated" in log)
    }

    @Test
    fun aTokenScheduledTwiceThenCancelledNeverExpires() {
        val expired = mutableListOf<StartStopToken>()
        // The callback records expired tokens. DefaultRunnableScheduler posts delayed work on a
        // main-looper handler, and idleFor moves that handler's time forward.
        val timer = TokenScheduler(DefaultRunnableScheduler()) { expired += it }
        val token = StartStopToken(WorkGenerationalId("night", 0))
        timer.schedule(token)
        // The same token is scheduled twice and cancelled once; afterwards no expiry may remain
        // pending.
        timer.schedule(token)
        timer.cancel(token)
        // Moves the main looper's clock 91 minutes ahead, so any pending expiry would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91))
        assertEquals(emptyList<StartStopToken>(), expired)
    }
}
