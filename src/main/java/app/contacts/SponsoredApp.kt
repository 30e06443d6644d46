package app.contacts

// An app picked by a sponsor.
data class SponsoredApp(val packageName: String, val name: String?, val note: String?)
