package app.contacts

/** The group a utility link is listed under. */
enum class LinkCategory { OTHER }
