package app.contacts

/**
 * The way a contact is reached: the phone itself or a messaging app. The order is read by
 * ordinal in [SwitchMaps].
 */
enum class Channel { PHONE, WHATSAPP, TELEGRAM, SIGNAL, MESSENGER, VIBER, MEET }
