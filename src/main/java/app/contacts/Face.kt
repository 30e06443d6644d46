package app.contacts

/**
 * A device contact shown as a face, with its position and look.
 */
data class Face(
    val contactId: Long,
    val lookupKey: String?,
    val displayName: String,
    val photoPath: String?,
    val position: Int,
    val email: String,
    val address: String,
    val notes: String,
    val look: FaceLook,
) {
    /** Creates a face with empty email, address and notes and the default look. */
    constructor(
        contactId: Long,
        lookupKey: String?,
        displayName: String,
        photoPath: String?,
        position: Int,
    ) : this(contactId, lookupKey, displayName, photoPath, position, "", "", "", FaceLook.DEFAULT)
}
