/*
 * A health summary entry; only label and value may be null.
 */
package app.contacts

import java.time.Instant

class HealthSummaryItem(
    label: String?,
    shortValue: String,
    value: String?,
    time: Instant,
) {
    val label: String? = label
    val shortValue: String = shortValue
    val value: String? = value
    val time: Instant = time
}
