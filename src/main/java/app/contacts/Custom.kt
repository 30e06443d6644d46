package app.contacts

/**
 * Equality and hashing cover both id and name.
 */
data class Custom(val id: String, val name: String)
