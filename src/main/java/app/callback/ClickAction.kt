package app.callback

/** An action run on a click or on a successful check. */
fun interface ClickAction {
    fun perform()
}
