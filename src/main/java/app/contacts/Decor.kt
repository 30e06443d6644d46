package app.contacts

/** A pattern drawn around a face's frame. */
enum class Decor { NONE, STARS, HEARTS, DOTS, FLOWERS }
