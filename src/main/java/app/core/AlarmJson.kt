/*
 * Rebuilds one Alarm from the short-keyed JSON object that saveAlarms writes, filling in defaults
 * for any missing field.
 */
package app.core

import alarm.Alarm
import alarm.AlarmKind
import org.json.JSONObject

internal fun alarmFromJson(json: JSONObject): Alarm {
    val id = json.optInt("id"); val hour = json.optInt("h"); val minute = json.optInt("m"); val days = json.optInt("d"); val label = json.optString("l")
    // An unknown or missing kind name makes valueOf throw, so the alarm becomes ALARM; a missing
    // "on" means enabled.
    val kind = runCatching { AlarmKind.valueOf(json.optString("k")) }.getOrDefault(AlarmKind.ALARM)
    val enabled = json.optBoolean("on", true); val family = json.optBoolean("fam", false)
    return Alarm(id, hour, minute, days, label, kind, enabled, family)
}
