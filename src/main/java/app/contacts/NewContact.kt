/*
 * Holds a contact's id, optional lookup key and display name.
 */
package app.contacts

data class NewContact(
    val contactId: Long,
    val lookupKey: String?,
    val name: String,
)
