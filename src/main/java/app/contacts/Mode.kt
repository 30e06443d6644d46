package app.contacts

/** What a tap on a face is for: a call, a message or a video call. */
enum class Mode { CALL, MESSAGE, VIDEO }
