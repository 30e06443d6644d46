/*
 * A display entry for one metric type; value, short value, trend and timestamp may be null.
 */
package app.contacts

import java.time.Instant

data class MarketItem(
    val type: MetricType,
    val label: String,
    val shortLabel: String,
    val value: String?,
    val shortValue: String?,
    val trend: String?,
    val timestamp: Instant?,
    val stale: Boolean,
)
