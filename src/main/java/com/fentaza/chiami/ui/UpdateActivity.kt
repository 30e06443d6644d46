/*
 * Shows a full-screen update screen that makes sure the app may install packages, forces a fresh
 * update check, downloads the newer APK with live progress and passes it to the system installer
 * through a content URI. The companion posts a high-priority notification whose tap opens this
 * screen, and onCreate cancels that notification by the same id. Control runs from onResume into
 * go(), and two flags stop it repeating: waitingForPermission routes the return from system
 * settings, and started keeps a later resume from launching a second download. All work after the
 * permission check runs in one coroutine tied to the activity's lifecycle, with the check and the
 * download on the IO dispatcher.
 */
package com.fentaza.chiami.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.fentaza.chiami.R
import app.contacts.updateCheck
import app.contacts.UpdateManager
import app.contacts.getThemeColour
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// full-screen takeover that downloads the newer APK, then hands it
// to the system installer.
class UpdateActivity : AppCompatActivity() {

  companion object {
    fun intent(context: Context): Intent = Intent(context, UpdateActivity::class.java)

    // tapping the notification launches the takeover.
    fun notify(context: Context, title: String, body: String) {
      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // re-creating a channel with an existing id keeps its user-chosen settings, so this can run
      // on every call.
      manager.createNotificationChannel(
        NotificationChannel(CHANNEL, context.getString(R.string.update_update), NotificationManager.IMPORTANCE_HIGH)
      )
      // NEW_TASK is needed because the caller's context may not be an activity; reusing NOTIFY_ID
      // as the request code with UPDATE_CURRENT makes repeated notifications share one pending
      // intent.
      val open = PendingIntent.getActivity(
        context, NOTIFY_ID, UpdateActivity.intent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
      val notification = NotificationCompat.Builder(context, CHANNEL)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(open)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()
      // if the notification manager refuses, swallow the error
      runCatching { manager.notify(NOTIFY_ID, notification) }
    }

    private const val CHANNEL = "updates"
    /**
     * shared by the notification, its pending intent and the cancel in onCreate, so all three
     * refer to the same entry.
     */
    private const val NOTIFY_ID = 7301

    // The handlers the Java dispatchers call (ActivityRunnable, ResultDispatcher, ActionRunnable).
    @JvmStatic fun applyProgress(activity: UpdateActivity, percent: Int) { activity.progress.progress = percent }
    @JvmStatic fun postProgress(activity: UpdateActivity, percent: Int): Any = activity.runOnUiThread { applyProgress(activity, percent) }
    @JvmStatic fun finishActivity(activity: UpdateActivity) = activity.finish()
  }

  private lateinit var status: TextView
  lateinit var progress: ProgressBar
  // guards against re-running the download if onResume fires while we're mid-flight
  private var started = false
  // true while we're down in system settings waiting for the user to allow installs
  private var waitingForPermission = false

  // whether this app may launch the installer
  private fun canInstall(): Boolean =
    packageManager.canRequestPackageInstalls()

  // downloads the APK, reporting the percentage on the progress bar
  private fun download(): File? = UpdateManager.downloadApk(this, "chiami.apk") { percent ->
    postProgress(this, percent)
  }

  override fun attachBaseContext(newBase: Context) {
    val config = newBase.resources.configuration
    // raises the font scale to at least 1.15 for this screen only, e.g. a system scale of 1.0
    // becomes 1.15 while 1.3 is left as is.
    if (config.fontScale >= 1.15f) {
      super.attachBaseContext(newBase); return
    }
    super.attachBaseContext(newBase.createConfigurationContext(Configuration(config).apply { fontScale = 1.15f }))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val colours = getThemeColour(this)
    val density = resources.displayMetrics.density

    val root = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      setBackgroundColor(colours.background)
      // dp are converted to pixels by density, so 32dp is 64px at density 2.0.
      setPadding((32 * density).toInt(), 0, (32 * density).toInt(), 0)
    }

    root.addView(TextView(this).apply {
      text = getString(R.string.update_chiami_has_updated)
      textSize = 30f
      gravity = Gravity.CENTER
      setTypeface(typeface, Typeface.BOLD)
      setTextColor(colours.text)
    })

    status = TextView(this).apply {
      text = getString(R.string.update_downloading_the_latest)
      textSize = 20f
      gravity = Gravity.CENTER
      setTextColor(colours.text)
      setPadding(0, (16 * density).toInt(), 0, (24 * density).toInt())
    }
    root.addView(status)

    progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
      // download percentages map straight onto this 0–100 range.
      max = 100
    }
    root.addView(progress, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (12 * density).toInt()))

    setContentView(root)

    // the takeover is now up, so the update notification is redundant
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFY_ID)
  }

  override fun onResume() {
    super.onResume()
    if (waitingForPermission) {
      waitingForPermission = false
      // the user came back from settings; continue only if installs are now allowed, otherwise
      // close.
      if (canInstall()) go() else finish()
      return
    }
    // runs on the first resume after onCreate; once the download path has begun, later resumes do
    // nothing.
    if (!started) go()
  }

  private fun go() {
    // without the permission, route the user to the per-app "install unknown apps" settings first
    if (!canInstall()) {
      // set before leaving for settings so the next onResume takes the return branch instead of
      // re-entering go().
      waitingForPermission = true
      status.text = getString(R.string.update_allow_installs_from_chiami)
      runCatching {
        startActivity(
          Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:$packageName")
          )
        )
      }.onFailure { finish() }
      return
    }
    // set before the coroutine starts, so a resume while the check or download is in flight does
    // not start another.
    started = true
    lifecycleScope.launch {
      // reset the last-check time so the update check runs right away
      applicationContext.getSharedPreferences("chiami_updates", MODE_PRIVATE)
        .edit { putLong("checked_at", 0L) }
      withContext(Dispatchers.IO) {
        updateCheck(this@UpdateActivity)
      }
      // a missing key reads as 0, which falls into the up-to-date branch below.
      val latest = applicationContext.getSharedPreferences("chiami_updates", MODE_PRIVATE).getInt("latest_code", 0)

      // download only if the remote version code is newer than this build's (18)
      if (latest <= 18) {
        status.text = getString(R.string.update_you_re_up_to_date)
        progress.progress = 100
        // the delay leaves the up-to-date message on screen for two seconds before closing.
        window.decorView.postDelayed({ finish() }, 2000L)
        return@launch
      }
      val apk = withContext(Dispatchers.IO) {
        // runs on the IO dispatcher; the progress callback hops back to the main thread through
        // runOnUiThread.
        download()
      }
      if (apk == null) {
        status.text = getString(R.string.update_couldn_t_download_the_update)
        return@launch
      }
      status.text = getString(R.string.update_almost_there)
      // FileProvider throws unless this authority matches a provider declared for the app, and a
      // content URI is needed because the installer cannot read a raw file path.
      val uri = FileProvider.getUriForFile(this@UpdateActivity, "$packageName.fileprovider", apk)
      // the read grant lets the installer open the content URI.
      val install = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      // if the installer can't be started, show the error text; the screen closes either way
      runCatching {
        startActivity(install)
      }.onFailure {
        status.text = getString(R.string.update_couldn_t_download_the_update)
      }
      finish()
    }
  }
}
