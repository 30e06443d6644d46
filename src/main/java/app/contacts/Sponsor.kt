/*
 * Holds a sponsor's required name and phone, plus an optional note.
 */
package app.contacts

data class Sponsor(val name: String, val note: String?, val phone: String)
