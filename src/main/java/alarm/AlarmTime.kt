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

    companion object {
        // An hour with optional minutes ("7", "7:30", "7.30", "7 30") and am/pm ("7 pm", "7:30 a.m.").
        private val TIME = Regex("""\b(2[0-3]|[01]?\d)(?:[:.h ]([0-5]\d))?(?!\d)(?:\s*([ap])\.?\s?m\b\.?)?""", RegexOption.IGNORE_CASE)

        /** The first time in the spoken [words] (no hour when none is heard); the other words are the label. */
        fun parse(words: String): AlarmTime {
            val match = TIME.find(words) ?: return AlarmTime(null, 0, words.trim())
            val (h, m, half) = match.destructured
            val hour = h.toInt() % (if (half.isEmpty()) 24 else 12) + if (half.equals("p", true)) 12 else 0
            val label = words.removeRange(match.range).trim().replace(Regex("\\s+"), " ")
            return AlarmTime(hour, m.toIntOrNull() ?: 0, label)
        }
    }
}
