package errors

/** An error message with its [ErrorCode]. */
data class ErrorInfo(val message: String, val code: Int)
