package alarm

/**
 * A stored alarm (JSON keys id/h/m/d/l/k/on/fam, see app.core.AlarmStore). [days] is a weekday
 * mask with Monday as bit 0; 0 rings once. [family] also offers to tell the owner's contacts.
 */
data class Alarm(
    val id: Int,
    val hour: Int,
    val minute: Int,
    val days: Int,
    val label: String,
    val kind: AlarmKind,
    val enabled: Boolean,
    val family: Boolean,
)

enum class AlarmKind { ALARM }
