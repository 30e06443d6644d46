/*
 * Keeps all alarms as one JSON array string in private preferences. Every read parses the whole
 * array and sorts it by time. saveAlarm updates one alarm through a full load, replace and save.
 */
package app.core

import alarm.Alarm
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

// Persisted alarms, serialised to JSON inside a small preferences file.
internal fun loadAlarms(context: Context): List<Alarm> {
    val prefs = context.applicationContext
        .getSharedPreferences("chiami_alarms", Context.MODE_PRIVATE)
    val raw = prefs.getString("alarms", null) ?: return emptyList()
    // One malformed entry throws inside runCatching and empties the whole result, not just that
    // entry.
    val alarms = runCatching {
        val array = JSONArray(raw)
        (0 until array.length()).map { alarmFromJson(array.getJSONObject(it)) }
    }.getOrDefault(emptyList())
    // The sort is by hour, then minute: for example, 7:05 comes before 7:30, which comes before
    // 9:00.
    return alarms.sortedWith(compareBy(Alarm::hour, Alarm::minute))
}

internal fun saveAlarms(context: Context, alarms: List<Alarm>) {
    val array = JSONArray()
    alarms.forEach { a ->
        array.put(JSONObject()
            .put("id", a.id)
            .put("h", a.hour)
            .put("m", a.minute)
            .put("d", a.days)
            .put("l", a.label)
            .put("k", a.kind.name)
            .put("on", a.enabled)
            .put("fam", a.family))
    }
    context.applicationContext
        .getSharedPreferences("chiami_alarms", Context.MODE_PRIVATE)
        .edit().putString("alarms", array.toString()).apply()
}

internal fun findAlarm(context: Context, id: Int): Alarm? = loadAlarms(context).find { it.id == id }

// Replaces any stored alarm with the same id by the given one and saves the list.
internal fun saveAlarm(context: Context, alarm: Alarm) {
    // The replacement goes to the end of the list, which does not matter because loadAlarms sorts
    // again by time.
    saveAlarms(context, loadAlarms(context).filterNot { it.id == alarm.id } + alarm)
}
