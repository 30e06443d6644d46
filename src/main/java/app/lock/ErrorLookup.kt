package app.lock

import errors.ErrorCode
import errors.ErrorInfo

/**
 * ErrorLookup — pair a message with a known error code.
 */

object ErrorLookup {

    /** Pair [message] with [code] if [code] is one of [ErrorCode]'s int constants, else with 10007. */

    @JvmStatic
    fun lookupErrorCode (message: String, code: Int): ErrorInfo {
        // Reflect over ErrorCode's int fields and match by value; an unreadable field counts as 10007.
        val codes =
          ErrorCode::class.java.declaredFields
            .filter { it.type.isAssignableFrom (Int::class.java) }
            .map {
                // get(null) reads the static field value; the fields are re-read by reflection on
                // every call.
                try {
                    it.get (null) as Int
                }
                catch (e: IllegalAccessException) {
                    ErrorCode.INTERNAL_ERROR
                }
            }
        // The list is used only to check membership. A match returns code unchanged, so duplicate
        // constants make no difference.
        val matchCode =
          codes.firstOrNull { it == code }
            ?: ErrorCode.INTERNAL_ERROR   // fallback code
        return ErrorInfo (message, matchCode)
    }
}
