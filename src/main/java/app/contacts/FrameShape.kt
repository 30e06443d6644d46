package app.contacts

/** The shape of the frame around a face. */
enum class FrameShape { SQUARE, ROUND }
