package app.timeout

import android.os.Handler
import androidx.work.impl.DefaultRunnableScheduler as Scheduler
import androidx.work.impl.StartStopToken as Token
import java.util.concurrent.TimeUnit

internal class TokenScheduler(
    private val scheduler: Scheduler,
    private val listener: TokenListener,
) {
    private val lock = Any()
    private val pending = mutableMapOf<Token, Runnable>()

    fun schedule(token: Token) {
        val runnable = Runnable {
            synchronized(lock) { pending.remove(token) }
            listener.onTokenExpire(token)
        }
        // The runnable is stored before posting, so a cancel that runs right after schedule can
        // still find it and remove the callback. One scheduled earlier for the token is removed.
        val earlier = synchronized(lock) { pending.put(token, runnable) }
        if (earlier != null) scheduler.cancel(earlier)
        (scheduler.handler as Handler).postDelayed(runnable, timeoutMillis)
    }

    fun cancel(token: Token) {
        // The entry is removed under the lock. The callback is removed outside it, so the lock is
        // never held during handler work.
        val runnable = synchronized(lock) { pending.remove(token) }
        if (runnable != null) (scheduler.handler as Handler).removeCallbacks(runnable)
    }

    /**
     * 90 minutes = 5 400 000 ms.
     */
    private val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(90L)
}

/** Told when a token has waited its full time without being cancelled. */
internal fun interface TokenListener {
    fun onTokenExpire(token: Token)
}
