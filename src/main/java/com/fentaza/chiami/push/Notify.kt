/*
 * Posts this app's system notifications. show first asks canNotify, then creates both channels
 * through ensureChannels, and only then builds the tap intent and posts the notification. The
 * caller's id is used as both the PendingIntent request code and the notification id, so a later
 * call with the same id replaces the notification already on screen.
 */
package com.fentaza.chiami.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.fentaza.chiami.R
import com.fentaza.chiami.ui.FaceWallActivity

/** Shows system notifications on the setup and news channels. */
object Notify {

    const val CHANNEL_SETUP = "setup"
    const val CHANNEL_NEWS = "news"

    /**
     * On API 33 and up, the POST_NOTIFICATIONS runtime grant is checked first. Below 33 that
     * runtime permission does not exist, so only the user's app-level notification switch decides.
     */
    fun canNotify(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            false
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    /**
     * Creating a channel whose id already exists does not reset the user's settings for it, so
     * this can run before every post.
     */
    fun ensureChannels(context: Context) {
        // Without a NotificationManager no channels are made and the method returns quietly.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_SETUP,
                context.getString(R.string.notify_channel_setup),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_NEWS,
                context.getString(R.string.notify_channel_news),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }

    fun show(
        context: Context,
        id: Int,
        channel: String,
        title: String,
        body: String,
        url: String?
    ) {
        // Nothing is posted and no channels are created, and the caller gets no signal of this.
        if (!canNotify(context)) return
        ensureChannels(context)

        // Only https links open in the browser; anything else opens the app.
        val intent = if (!url.isNullOrBlank() && url.startsWith("https://")) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else {
            Intent(context, FaceWallActivity::class.java)
        }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // FLAG_IMMUTABLE sets the mutability that newer Android versions require on every
        // PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Using id as the request code keeps the PendingIntents of different notification ids
        // apart.
        val pending = PendingIntent.getActivity(context, id, intent, flags)

        val notification = NotificationCompat.Builder(
            context,
            channel
        )
            .setSmallIcon(R.drawable.ic_stat_chiami)
            .setColor(ContextCompat.getColor(context, R.color.notification_accent))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        try {
            // setAutoCancel(true) removes the notification once the user taps it.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: SecurityException) {
            // Permission revoked between the check and the call — ignore.
        }
    }
}
