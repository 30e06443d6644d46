/*
 * An immutable name and phone pair with data-class equality and copying.
 */
package app.contacts

data class EmergencyContact(val name: String, val phone: String)
