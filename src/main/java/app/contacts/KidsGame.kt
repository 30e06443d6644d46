/*
 * Value record; equality and hashing compare all four fields, including the nullable iconUrl.
 */
package app.contacts

data class KidsGame(
  val packageName: String,
  val name: String,
  val note: String,
  val iconUrl: String?,
)
