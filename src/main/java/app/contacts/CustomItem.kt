package app.contacts

/**
 * Equality and hashing cover both itemId and itemName.
 */
data class CustomItem(val itemId: String, val itemName: String)
