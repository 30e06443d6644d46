/*
 * Writes to android.util.Log only when Log.isLoggable allows the tag and level; every method
 * except logDebug uses the fixed tag ServiceConnection.
 */
package app.lock

import android.util.Log

object ServiceLogger {
    fun logDebug(tag: String?, message: String) {
        // Tags default to INFO, so debug lines appear only after the tag's level is lowered.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message)
        }
    }
    
    fun logError(message: String) {
        if (Log.isLoggable("ServiceConnection", Log.ERROR)) {
            Log.e("ServiceConnection", message)
        }
    }
    
    fun logErrorWithException(message: String?, e: Exception?) {
        if (Log.isLoggable("ServiceConnection", Log.ERROR)) {
            Log.e("ServiceConnection", message, e)
        }
    }
    
    fun logWarning(message: String, e: Exception?) {
        if (Log.isLoggable("ServiceConnection", Log.WARN)) {
            Log.w("ServiceConnection", message, e)
        }
    }
}
