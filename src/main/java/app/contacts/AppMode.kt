package app.contacts

/** How the home screen behaves: the standard phone, the easy (plain) phone or the kids phone. */
enum class AppMode { STANDARD, EASY, KIDS }
