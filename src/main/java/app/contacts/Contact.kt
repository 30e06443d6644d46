package app.contacts

/** A contact with its name, photo, and whether it has any number. */
data class Contact(
    val contactId: Long,
    val lookupKey: String?,
    val displayName: String,
    val systemPhotoUri: String?,
    val hasPhoneNumber: Boolean,
)
