/*
 * Turns a JSON value into LocalizedText. A plain string becomes English text, an object becomes a
 * map from lowercased keys to trimmed, non-blank texts, and any other value gives
 * LocalizedText.DEFAULT.
 */
package app.core

import app.contacts.LocalizedText
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

object LocalizedParser {
    fun parseLocalized(v: Any?): LocalizedText = when (v) {
        is String -> LocalizedText(mapOf("en" to v))
        is JSONObject -> {
            val map = HashMap<String, String>()
            for (k in v.keys()) {
                val text = v.optString(k).trim()
                if (text.isNotEmpty()) map[k.lowercase(Locale.ROOT)] = text
            }
            LocalizedText(map)
        }
        else -> LocalizedText.DEFAULT
    }

    fun from(v: Any?): LocalizedText = parseLocalized(v)
    fun parse(v: Any?): LocalizedText = parseLocalized(v)
}
