/*
 * Builds one MarketItem per enabled metric, in MetricType.entries order; values are read only with
 * a client and the metric's granted read permission, otherwise left null.
 */
package app.contacts

import android.content.Context
import android.util.Log
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException

/** Loads a summary for each health metric that is enabled.
  *  Metrics that are turned off are skipped entirely. */
internal class HealthLoader(private val context: Context) {

  suspend fun load(): List<MarketItem> {
    val app = context.applicationContext
    val enabled = MetricType.entries.filter { HealthSummary.isTypeEnabled(app, it) }
    // Returns before touching the client when nothing is enabled.
    if (enabled.isEmpty()) return emptyList()

    val client = HealthSummary.getClient(app)
    val granted =
      if (client != null) HealthSummary.loadGrantedPermissions(app) else emptySet()

    return enabled.map { metric ->
      val summary =
        if (client != null && metric.readPermission in granted) {
          try {
            HealthSummary.loadSummary(client, metric, app.resources)
          } catch (e: CancellationException) {
            throw e
          } catch (e: Exception) {
            Log.w("Acme/Health", "Could not read $metric", e)
            null
          }
        } else {
          null
        }

      val stale =
        summary?.let {
          if (metric.neverStale) false
          else if (metric == MetricType.BLOOD_GLUCOSE)
            Duration.between(it.time, Instant.now()) > HealthSummary.HALF_HOUR
          else Duration.between(it.time, Instant.now()) > HealthSummary.DAY
        } ?: false

      // Labels are filled even when the summary is null.
      MarketItem(
        type = metric,
        label = app.getString(metric.nameRes),
        shortLabel = app.getString(metric.shortNameRes),
        value = summary?.label,
        shortValue = summary?.shortValue,
        trend = summary?.value,
        timestamp = summary?.time,
        stale = stale,
      )
    }
  }
}
