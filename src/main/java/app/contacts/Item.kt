package app.contacts

import java.time.Instant

data class Item(
    val type: MetricType,
    val label: String,
    val shortLabel: String,
    val value: String?,
    val shortValue: String?,
    val trend: String?,
    val time: Instant?,
    val stale: Boolean,
)
