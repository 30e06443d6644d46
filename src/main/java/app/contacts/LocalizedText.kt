package app.contacts

import java.util.Locale

/** A text with its translations keyed by lowercase language code. */
class LocalizedText(val translations: Map<String, String>) {

    /**
     * The text for the device language, falling back to English, then to any
     * translation, then to an empty string.
     */
    fun localize(): String {
        // Only the language part is used, lowercased with the root locale so lookups ignore the
        // device's casing rules.
        val tag = Locale.getDefault().language.lowercase(Locale.ROOT)
        return translations[tag] ?: translations["en"] ?: translations.values.firstOrNull() ?: ""
    }

    /** The same as [localize]. */
    fun resolve(): String = localize()

    companion object {
        val DEFAULT = LocalizedText(emptyMap())
    }
}
