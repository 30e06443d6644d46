package app.contacts

/** How an SMS went: sent by the app itself, handed to the texting app, or not sent at all. */
enum class SmsResult { SENT_DIRECTLY, HANDED_OFF, FAILED }
