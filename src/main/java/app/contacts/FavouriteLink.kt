/*
 * Pairs a title with a URL; equality compares both fields.
 */
package app.contacts

data class FavouriteLink(val title: String, val url: String)
