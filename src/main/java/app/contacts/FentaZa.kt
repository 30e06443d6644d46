/*
 * Value record; data-class equality and hashing compare all seven fields, nullable URLs included.
 */
package app.contacts

data class FentaZa(
  val packageName: String,
  val name: String,
  val note: String,
  val iconUrl: String?,
  val pageUrl: String?,
  val category: String,
  val featured: Boolean,
)
