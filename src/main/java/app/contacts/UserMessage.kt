/*
 * Holds a message id with an optional title, body and link.
 */
package app.contacts

data class UserMessage(val id: String, val title: String?, val body: String?, val link: String?)
