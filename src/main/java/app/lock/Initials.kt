package app.lock

/**
 * Pure name helpers.
 */
object Initials {

    /** The first whitespace-delimited word of the trimmed name (whole trimmed name if none). Blank -> blank. */
    @JvmStatic
    fun firstName (displayName: String): String {
        val s = displayName.trim()
        // A blank name splits to a single empty string, so the takeIf fails and the empty trimmed
        // name is returned.
        val words = s.split (Regex ("\\s+"))
        return words.firstOrNull()?.takeIf { it.isNotEmpty() } ?: displayName.trim()
    }

    /**
     * Initials for [displayName]: first letter of the first and the last whitespace-delimited
     * words, uppercased with Locale.ROOT; a single word gives one initial. Blank -> "?".
     */
    @JvmStatic
    fun initials (displayName: String): String {
        val words =
          displayName.trim().split (Regex ("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty())
            return "?"
        return if (words.size == 1) {
              // take(1) takes one UTF-16 char. For example, "x y z" gives "XZ", because middle
              // words are ignored.
              words[0].take (1).uppercase()
          }
          else {
              val first =
                words.first().take (1)
              val last =
                words.last().take (1)
              (first + last).uppercase()
          }
    }
}
