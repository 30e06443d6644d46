package alarm

internal data class AlarmTime(
    val hour: Int?,
    val minute: Int,
    val label: String,
) {
    /**
     * Prints as Heard(...) rather than AlarmTime(...).
     */
    override fun toString(): String = "Heard(hour=$hour, minute=$minute, label=$label)"
}
