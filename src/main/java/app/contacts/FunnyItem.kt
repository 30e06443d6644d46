package app.contacts

// An item on a funny face: position, width, rotation and an optional costume.
data class FunnyItem(
    val id: String,
    val x: Float,
    val y: Float,
    val w: Float,
    val rot: Float,
    val costume: Costume?
)
