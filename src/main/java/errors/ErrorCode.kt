package errors

/** The error codes a Health Connect call can answer with (as in connect-client). */
object ErrorCode {
    const val PROVIDER_NOT_INSTALLED = 1
    const val PROVIDER_NOT_ENABLED = 2
    const val PROVIDER_NEEDS_UPDATE = 3
    const val NO_PERMISSION = 4
    const val INVALID_OWNERSHIP = 10000
    const val NOT_ALLOWED = 10001
    const val EMPTY_PERMISSION_LIST = 10002
    const val PERMISSION_NOT_DECLARED = 10003
    const val INVALID_PERMISSION_RATIONALE_DECLARATION = 10004
    const val INVALID_UID = 10005
    const val DATABASE_ERROR = 10006
    const val INTERNAL_ERROR = 10007
    const val CHANGES_TOKEN_OUTDATED = 10008
    const val TRANSACTION_TOO_LARGE = 10010
}
