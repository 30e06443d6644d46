/*
 * Pairs a link title and address with its LinkCategory group.
 */
package app.contacts

data class UtilityLink(val group: LinkCategory, val title: String, val url: String)
