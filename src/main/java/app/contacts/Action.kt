package app.contacts

/**
 * What opening a [ReachMethod] does: call its number, text its number, or open its contacts data
 * row in the messaging app the row came from.
 */
enum class Action { CALL, TEXT, APP }
