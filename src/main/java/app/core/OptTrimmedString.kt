package app.core

import org.json.JSONObject

/** The string at [key] with surrounding blanks removed; "" when the key is missing. Never null. */
fun JSONObject.optTrimmedString(key: String): String = optString(key).trim()
