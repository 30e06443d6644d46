package app.tasks

import activity.BackInvokerObserver
import activity.BackInvokerSupport
import android.app.WallpaperManager
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.z_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.contacts.OwnerInfo
import app.core.OwnerInfoStore
import app.core2.BooleanCallbackRunnable
import app.lock.LockScreenCard
import app.timeout.TokenScheduler
import com.fentaza.chiami.ui.ResultDispatcher
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.q_2
import completion.Completer
import components.PendingList
import components.Provider
import deferred.PendingValue
import executors.TaskHolder
import executors.ThreadConfig
import executors.ValueFuture
import futures.Cancelled
import futures.ResultFuture
import inject.ProvideCallback
import listenable.ForegroundFuture
import listenable.Subscription
import listeners.Listener
import logging.LogTags
import motion.TagTransition
import profile.HandlerCompat
import profile.InstallRunnable
import resolvable.FutureSupport
import serial.ScopedLock
import tracking.EventDispatcher
import util.Pair
import widget.TypefaceRequest
import workforeground.Alarm
import workmodel.TaskResult
import workqueue.PendingToken
import workqueue.TaskListener
import workqueue.TaskQueue
import workqueue.WorkerHolder
import workresult.Failure
import java.util.HashSet
import java.util.Random
import java.util.concurrent.Callable

/**
 * Runs one of several unrelated jobs chosen by taskType. What target and payload must be depends
 * on the case, so a mismatched pair fails with ClassCastException only when run() executes.
 */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val taskType: Int,
    @JvmField val payload: Any?,
) : Runnable {

    private fun addToPendingList() {
        val list = target as PendingList
        val provider = payload as ProvideCallback
        // Holding the list's monitor keeps the check of values and the add together, so a provider
        // lands in exactly one of pending or values.
        synchronized(list) {
            // Values are resolved lazily until the backing set exists
            if (list.values == null) {
                list.pending.add(provider)
            } else {
                list.values.add(provider.get())
            }
        }
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val callback = payload as PermissionTokenCallback
                val service = target as PermissionTokenService
                try {
                    var token = service.context.getSharedPreferences("PermissionTokenManager.healthdata", 0)
                        .getString("token", null)
                    // A missing stored token is sent as an empty string, so the callback always
                    // receives a string.
                    if (token == null) {
                        token = ""
                    }
                    val parcel = Parcel.obtain()
                    try {
                        // The interface token must match the descriptor the remote Binder
                        // enforces, or the call is rejected.
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetPermissionTokenCallback")
                        parcel.writeString(token)
                        // one-way transaction
                        callback.remote.transact(1, parcel, null, 1)
                    } finally {
                        // Recycled in finally so the parcel is returned to the pool even when
                        // transact throws.
                        parcel.recycle()
                    }
                } catch (e: RemoteException) {
                    // Only RemoteException is caught here; any other exception leaves run().
                    Log.e("d", "HealthDataSdkService#getPermissionToken failed: " + e.message)
                }
            }
            1 -> {
                JobInfoSchedulerService.d
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            2 -> (target as TypefaceRequest).applyTypeface(payload as Typeface)
            3 -> {
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerCompat.createAsync(Looper.getMainLooper())
                else Handler(Looper.getMainLooper())
                // delay the install by 5 to 6 seconds
                val delay = Random().nextInt(maxOf(1000, 1))
                handler.postDelayed(InstallRunnable(payload as Context, 0), (delay + 5000).toLong())
            }
            4 -> {
                val queue = target as TaskQueue
                val id = payload as TaskResult
                // Listeners are walked while holding queue.lock, and each gets onExecuted(id,
                // false).
                synchronized(queue.lock) {
                    for (listener in queue.listeners) {
                        (listener as TaskListener).onExecuted(id, false)
                    }
                }
            }
            5 -> {
                val holder = target as WorkerHolder
                val future = payload as ResultFuture
                // Only cancellation is forwarded from the holder's future; in any other state the
                // payload future is left alone.
                if (holder.future.value is Cancelled) {
                    future.cancel(true)
                }
            }
            6 -> {
                val scheduler = target as TokenScheduler
                val token = payload as PendingToken
                scheduler.launcher.stopWork(token, 3)
            }
            7 -> {
                val container = target as ViewGroup
                val animationInfo = payload as androidx.fragment.app.f_2
                container.endViewTransition(null)
                val operation: androidx.fragment.app.g_2 = animationInfo.b
                throw NullPointerException()
            }
            8 -> BackInvokerSupport.`_access$addObserverForBackInvoker`(target as z_2, payload as BackInvokerObserver)
            9 -> {
                val completer = payload as Completer
                val source = target as q_2
                try {
                    // Exception subclasses from a() complete the completer exceptionally; an Error
                    // propagates and leaves it unset.
                    completer.setResult(source.a())
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            10 -> {
                val listeners = target as List<Listener>
                val dispatcher = payload as EventDispatcher
                for (listener in listeners) {
                    listener.onStateChanged(dispatcher.state)
                }
            }
            11 -> {
                val runnable = payload as Runnable
                val lock = target as ScopedLock
                try {
                    runnable.run()
                } finally {
                    // Released in finally so a throwing runnable still frees the lock.
                    lock.release()
                }
            }
            12 -> {
                val alarm = target as Alarm
                val future = payload as ResultFuture
                // A cancelled alarm future cancels the payload; otherwise the payload follows the
                // worker's foreground-info future.
                if (alarm.future.value !is Cancelled) {
                    future.setFuture(alarm.worker.foregroundInfoAsync)
                } else {
                    future.cancel(true)
                }
            }
            13 -> {
                val worker = target as ConstraintTrackingWorker
                val future = payload as ForegroundFuture
                // Under worker.e's monitor: when worker.f is true, worker.g resolves to Failure
                // instead of following the payload future.
                synchronized(worker.e) {
                    if (worker.f) {
                        val result = worker.g
                        val tag = LogTags.TAG
                        result.set(Failure())
                    } else {
                        worker.g.setFuture(future)
                    }
                }
            }
            14 -> {
                val provider = target as Provider
                val callback = payload as ProvideCallback
                if (provider.delegate !== Provider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is taken and cleared under the provider's monitor, together
                // with setting the delegate.
                val handler: PendingValue? = synchronized(provider) {
                    val pending = provider.handler
                    provider.handler = null
                    provider.delegate = callback
                    pending
                }
                handler!!
            }
            15 -> addToPendingList()
            16 -> {
                val context = target as Context
                // Stays false unless the wallpaper is supported and setting it is allowed, and
                // also when any Throwable is caught below.
                var success = false
                try {
                    val info: OwnerInfo = OwnerInfoStore.load(context)
                    // With no entries the lock-screen wallpaper is cleared rather than replaced by
                    // an empty card.
                    if (LockScreenCard.loadEntries(context, info).isEmpty()) {
                        val manager = WallpaperManager.getInstance(context)
                        if (manager.isWallpaperSupported && manager.isSetWallpaperAllowed) {
                            // 2 = lock screen only
                            manager.clear(2)
                            success = true
                        }
                    } else {
                        val size: Pair = LockScreenCard.screenSize(context)
                        val bitmap: Bitmap = LockScreenCard.render(
                            context,
                            info,
                            (size.first as Number).toInt(),
                            (size.second as Number).toInt(),
                        )
                        val manager = WallpaperManager.getInstance(context)
                        if (manager.isWallpaperSupported && manager.isSetWallpaperAllowed) {
                            // A null crop hint uses the whole bitmap; true allows backup.
                            manager.setBitmap(bitmap, null, true, 2)
                            bitmap.recycle()
                            success = true
                        }
                    }
                } catch (e: Throwable) {
                    Log.w("Lumen/LockScreenCard", "Could not set the lock screen", e)
                }
                // The dispatcher is optional. The result is posted to the main looper, so the
                // callback runs there whatever thread ran this.
                val dispatcher = payload as ResultDispatcher?
                if (dispatcher != null) {
                    Handler(Looper.getMainLooper()).post(BooleanCallbackRunnable(dispatcher, success))
                }
            }
            17 -> {
                val config = target as ThreadConfig
                // Priority and StrictMode policy apply to the current thread and stay in effect
                // after the payload returns.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            18 -> {
                val callable = target as Callable<*>
                val holder = payload as TaskHolder
                try {
                    val result = callable.call()
                    val future = holder.value as ValueFuture
                    // A null result is replaced by the NULL sentinel. The CAS from null succeeds
                    // only if the future has no value yet, and only then is it completed.
                    val resolved = result ?: FutureSupport.NULL
                    if (FutureSupport.ATOMIC_HELPER.casValue(future, null, resolved)) {
                        FutureSupport.complete(future)
                    }
                } catch (e: Exception) {
                    // Exceptions from call() or the cast to ValueFuture go to holder.fail.
                    holder.fail(e)
                }
            }
            19 -> {
                val transition = target as TagTransition
                val views = payload as Array<View>
                if (transition.setTagId != -1) {
                    for (view in views) {
                        view.setTag(transition.setTagId, System.nanoTime())
                    }
                }
                // The clear runs after the set, so when both ids are equal the tag ends up null.
                if (transition.clearTagId != -1) {
                    for (view in views) {
                        view.setTag(transition.clearTagId, null)
                    }
                }
            }
            else -> {
                val holder = target as TaskHolder
                val subscription = payload as Subscription
                // The set itself is the monitor guarding this removal.
                synchronized(holder.value as HashSet<Subscription>) {
                    (holder.value as HashSet<Subscription>).remove(subscription)
                }
            }
        }
    }
}
