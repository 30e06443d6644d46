package app.contacts

/** The colour style of kids mode. */
enum class KidsStyle { PINK, BLUE }
