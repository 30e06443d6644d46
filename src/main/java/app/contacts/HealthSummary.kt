/*
 * Turns Health Connect data into one short, locale-formatted summary per metric and a relative
 * "logged ago" label, and keeps per-metric on/off switches in private shared preferences. Callers
 * get a client from getClient, which checks the SDK status first and yields null when Health
 * Connect can't be used, then pass that client to loadSummary for each metric. Each metric either
 * reads the newest records in a look-back window or aggregates from the start of today, both
 * ending at one captured instant, and overlapSeconds clips session intervals to that window.
 * timeSince turns an item's timestamp into text.
 */
package app.contacts

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.fentaza.chiami.R
import java.text.NumberFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Reads short Health Connect summaries for the enabled metric types and stores which types
 * the user has switched on.
 */
object HealthSummary {

    /**
     * One preferences file holds every metric switch, under keys of the form "on_" plus the enum
     * constant name, so renaming a MetricType constant makes its stored choice read as off again.
     */
    private const val HEALTH_PREFS = "chiami_health"

    /** True when the default locale's country is the US. */
    private val isUsLocale: Boolean
        get() = Locale.getDefault().country.equals("US", ignoreCase = true)

    /** Health Connect SDK status; 1 (unavailable) when it can't be checked. */
    fun getHealthSdkStatus(context: Context): Int =
        try {
            // Any exception from the status check is logged and mapped to unavailable, so callers
            // never see it thrown.
            HealthConnectClient.getSdkStatus(context)
        } catch (e: Exception) {
            Log.w("Chiami/Health", "Could not check Health Connect", e)
            HealthConnectClient.SDK_UNAVAILABLE
        }

    fun getClient(context: Context): HealthConnectClient? {
        // Every status other than SDK_AVAILABLE gives null here, including the case where the
        // provider needs an update, so callers must treat null as "Health Connect not usable now".
        if (getHealthSdkStatus(context) != HealthConnectClient.SDK_AVAILABLE) return null
        return try {
            HealthConnectClient.getOrCreate(context)
        } catch (e: Exception) {
            Log.w("Chiami/Health", "Health Connect client unavailable", e)
            null
        }
    }

    /**
     * Returns an empty set both when no client exists and when the lookup fails, so an empty
     * result can't tell "nothing granted" apart from "couldn't ask".
     */
    suspend fun loadGrantedPermissions(context: Context): Set<String> {
        val client = getClient(context) ?: return emptySet()
        return try {
            client.permissionController.getGrantedPermissions()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("Chiami/Health", "Could not read granted permissions", e)
            emptySet()
        }
    }

    /**
     * A type that has never been set reads as false, so every metric starts switched off.
     */
    fun isTypeEnabled(context: Context, type: MetricType): Boolean =
        context.applicationContext.getSharedPreferences(HEALTH_PREFS, Context.MODE_PRIVATE)
            .getBoolean("on_${type.name}", false)

    /**
     * apply() writes asynchronously, but a following isTypeEnabled in the same process already
     * sees the new value through the shared preferences object.
     */
    fun setTypeEnabled(context: Context, type: MetricType, on: Boolean) {
        context.applicationContext.getSharedPreferences(HEALTH_PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean("on_${type.name}", on).apply()
    }

    /** Start of the current day in the system time zone. */
    fun startOfToday(): Instant = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()

    /**
     * Builds a fresh formatter per call with the default locale's grouping and decimal marks; with
     * minimumFractionDigits at 0, 72.0 prints as "72" and 72.46 with one digit prints as "72.5",
     * and in a US locale 12345 steps prints as "12,345".
     */
    private fun numberFormat(maxFractionDigits: Int): NumberFormat =
        NumberFormat.getInstance(Locale.getDefault()).apply {
            maximumFractionDigits = maxFractionDigits
            minimumFractionDigits = 0
        }

    /**
     * The summary line for [type]: either the latest reading within a per-type window, or
     * today's aggregate. Null when there is nothing to show.
     */
    @JvmStatic
    suspend fun loadSummary(client: HealthConnectClient, type: MetricType, res: Resources): HealthSummaryItem? {
        // One instant serves as the end of every query window and as the timestamp of aggregate
        // items, so they agree. No exception from the client is caught here; any failure
        // propagates to the caller.
        val now = Instant.now()

        // Substitutes the formatted number into the string resource's format argument.
        fun formatString(resId: Int, value: String): String {
            return res.getString(resId, value)
        }

        return when (type) {
            MetricType.BLOOD_GLUCOSE -> {
                val start = now.minus(Duration.ofDays(2))
                require(start.isBefore(now)) { "end time needs be after start time" }
                // Only one page of the two newest readings is requested; re-sorting by time keeps
                // index 0 as the latest whatever order the page comes back in.
                val readings = client.readRecords(ReadRecordsRequest(BloodGlucoseRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 2)).records
                    .sortedByDescending { it.time }
                val latest = readings.firstOrNull() ?: return null
                val previous = readings.getOrNull(1)
                val level = latest.level
                // Dividing by 0.0555… is the same as multiplying by 18, so a level of 5.5 mmol/L
                // gives 99 mgPerDl. It stays unrounded for the trend maths.
                val mgPerDl = level.inMillimolesPerLiter / 0.05555555555555555
                var deltaArrow: String? = null
                if (previous != null) {
                    // Trend arrow from the change per minute between the two latest readings
                    val minutes = Duration.between(previous.time, latest.time).seconds / 60.0
                    // An arrow is only shown for readings between 30 seconds and 20 minutes apart;
                    // outside that range deltaArrow stays null.
                    if (minutes in 0.5..20.0) {
                        val ratePerMinute = (mgPerDl - previous.level.inMillimolesPerLiter / 0.05555555555555555) / minutes
                        // Example: previous 90 mg/dL, latest 100 mg/dL, five minutes apart gives
                        // 2.0 per minute and an up arrow; a change of 3 over five minutes gives
                        // 0.6 and a flat arrow. Exactly ±1.0 already counts as rising or falling.
                        deltaArrow = if (ratePerMinute >= 1.0) "\u2191" else if (ratePerMinute <= -1.0) "\u2193" else "\u2192"
                    }
                }
                // The US locale shows whole mg/dL, so a 5.5 mmol/L reading shows "99"; other
                // locales show mmol/L with up to one decimal, as "5.5".
                val value = if (isUsLocale) {
                    numberFormat(0).format(mgPerDl)
                } else {
                    numberFormat(1).format(level.inMillimolesPerLiter)
                }
                val resId = if (isUsLocale) R.string.health_glucose_mg_dl else R.string.health_glucose_mmol_l
                HealthSummaryItem(formatString(resId, value), value, deltaArrow, latest.time)
            }

            MetricType.BODY_WEIGHT -> {
                val start = now.minus(Duration.ofDays(365))
                require(start.isBefore(now)) { "end time needs be after start time" }
                // Looks back a full year and takes the newest of up to five returned records, so a
                // weight logged months ago still appears.
                val latest = client.readRecords(ReadRecordsRequest(WeightRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 5)).records
                    .maxByOrNull { it.time } ?: return null
                val weight = latest.weight
                val value = if (isUsLocale) {
                    numberFormat(1).format(weight.inPounds)
                } else {
                    numberFormat(1).format(weight.inKilograms)
                }
                val resId = if (isUsLocale) R.string.health_weight_lb else R.string.health_weight_kg
                HealthSummaryItem(formatString(resId, value), value, null, latest.time)
            }

            MetricType.BODY_TEMPERATURE -> {
                val start = now.minus(Duration.ofDays(30))
                require(start.isBefore(now)) { "end time needs be after start time" }
                val latest = client.readRecords(ReadRecordsRequest(BodyTemperatureRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 5)).records
                    .maxByOrNull { it.time } ?: return null
                // Always Celsius with up to one decimal, whatever the locale.
                val formatted = numberFormat(1).format(latest.temperature.inCelsius)
                HealthSummaryItem(
                    formatString(R.string.health_body_temperature, formatted),
                    formatString(R.string.health_body_temperature, formatted),
                    null,
                    latest.time
                )
            }

            MetricType.RESTING_HEART_RATE -> {
                val start = now.minus(Duration.ofDays(30))
                require(start.isBefore(now)) { "end time needs be after start time" }
                val latest = client.readRecords(ReadRecordsRequest(RestingHeartRateRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 5)).records
                    .maxByOrNull { it.time } ?: return null
                val value = numberFormat(0).format(latest.beatsPerMinute)
                HealthSummaryItem(formatString(R.string.health_resting_heart_rate_bpm, value), value, null, latest.time)
            }

            MetricType.BLOOD_PRESSURE -> {
                val start = now.minus(Duration.ofDays(30))
                require(start.isBefore(now)) { "end time needs be after start time" }
                val latest = client.readRecords(ReadRecordsRequest(BloodPressureRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 5)).records
                    .maxByOrNull { it.time } ?: return null
                // Each part is rounded on its own and joined with a slash, for example "120/80".
                val value = "${numberFormat(0).format(latest.systolic.inMillimetersOfMercury)}/${numberFormat(0).format(latest.diastolic.inMillimetersOfMercury)}"
                HealthSummaryItem(formatString(R.string.health_blood_pressure_mmhg, value), value, null, latest.time)
            }

            MetricType.DAILY_TOTAL_SLEEP_TIME -> {
                // The sleep window runs from 18:00 local time yesterday until now, so an evening
                // that began last night is covered even after midnight.
                val start = LocalDate.now().minusDays(1)
                    .atTime(18, 0)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                require(start.isBefore(now)) { "end time needs be after start time" }
                // No page size is given here, so only the first page the client returns is summed.
                val sessions = client.readRecords(ReadRecordsRequest(SleepSessionRecord::class, TimeRangeFilter.between(start, now))).records
                if (sessions.isEmpty()) return null
                var seconds = 0L
                // Each session is clipped to the window before summing, so a session from 17:00 to
                // 02:00 adds only the eight hours after 18:00, and one from 22:00 to 06:30 adds
                // 8.5 hours.
                for (s in sessions) seconds += overlapSeconds(s.startTime, s.endTime, start, now)
                // Hours with one decimal, so 30600 seconds show as "8.5".
                val value = numberFormat(1).format(seconds / 3600.0)
                HealthSummaryItem(
                    formatString(R.string.health_sleep_hours, value),
                    value,
                    null,
                    sessions.maxOf { it.endTime }
                )
            }

            MetricType.ACTIVE_CALORIES -> {
                val start = startOfToday()
                // If now falls exactly on the start of today, require throws
                // IllegalArgumentException; the same check guards every "today" branch below.
                require(start.isBefore(now)) { "end time needs be after start time" }
                val totals = client.aggregate(AggregateRequest(setOf(ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL), TimeRangeFilter.between(start, now)))
                // A null total means no data in today's range, and then no item is returned.
                val energy = totals[ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL] ?: return null
                val kilocalories = energy.inKilocalories
                val value = numberFormat(0).format(kilocalories)
                // Aggregates have no single record time, so the query instant is used as the
                // timestamp, as in the other aggregate branches.
                HealthSummaryItem(formatString(R.string.health_active_calories_kcal, value), value, null, now)
            }

            MetricType.ENERGY_EXERCISE_TIME -> {
                val start = startOfToday()
                require(start.isBefore(now)) { "end time needs be after start time" }
                val sessions = client.readRecords(ReadRecordsRequest(ExerciseSessionRecord::class, TimeRangeFilter.between(start, now))).records
                if (sessions.isEmpty()) return null
                var seconds = 0L
                for (s in sessions) {
                    seconds += overlapSeconds(s.startTime, s.endTime, start, now)
                }
                // seconds / 60 is integer division, so 150 seconds of exercise show as "2"
                // minutes.
                val value = numberFormat(0).format(seconds / 60)
                HealthSummaryItem(
                    formatString(R.string.health_exercise_minutes, value),
                    value,
                    null,
                    sessions.maxOf { it.endTime }
                )
            }

            MetricType.DAILY_TOTAL_STEPS -> {
                val start = startOfToday()
                require(start.isBefore(now)) { "end time needs be after start time" }
                val totals = client.aggregate(AggregateRequest(setOf(StepsRecord.COUNT_TOTAL), TimeRangeFilter.between(start, now)))
                val steps = totals[StepsRecord.COUNT_TOTAL] ?: return null
                // The Long step total is formatted with grouping and no decimals.
                val value = numberFormat(0).format(steps)
                HealthSummaryItem(formatString(R.string.health_steps, value), value, null, now)
            }

            MetricType.DAILY_TOTAL_DISTANCE -> {
                val start = startOfToday()
                require(start.isBefore(now)) { "end time needs be after start time" }
                val totals = client.aggregate(AggregateRequest(setOf(DistanceRecord.DISTANCE_TOTAL), TimeRangeFilter.between(start, now)))
                val distance = totals[DistanceRecord.DISTANCE_TOTAL] ?: return null
                // Miles in the US locale and kilometres elsewhere, both with up to one decimal,
                // for example 5.0 km as "5".
                val value = if (isUsLocale) {
                    val miles = distance.inMiles
                    numberFormat(1).format(miles)
                } else {
                    val kilometers = distance.inKilometers
                    numberFormat(1).format(kilometers)
                }
                val resId = if (isUsLocale) R.string.health_distance_mi else R.string.health_distance_km
                HealthSummaryItem(formatString(resId, value), value, null, now)
            }

            MetricType.DAILY_AVG_HEART_RATE -> {
                val start = startOfToday()
                require(start.isBefore(now)) { "end time needs be after start time" }
                val totals = client.aggregate(AggregateRequest(setOf(HeartRateRecord.BPM_AVG), TimeRangeFilter.between(start, now)))
                val bpm = totals[HeartRateRecord.BPM_AVG] ?: return null
                // The average is shown as whole beats per minute.
                val value = numberFormat(0).format(bpm)
                HealthSummaryItem(formatString(R.string.health_avg_heart_rate_bpm, value), value, null, now)
            }

            MetricType.HEART_RATE -> {
                val start = now.minus(Duration.ofDays(2))
                require(start.isBefore(now)) { "end time needs be after start time" }
                // Up to ten of the newest heart-rate records are read, and their samples are
                // flattened so the single newest sample across all of them is picked.
                val samples = client.readRecords(ReadRecordsRequest(HeartRateRecord::class, TimeRangeFilter.between(start, now), ascendingOrder = false, pageSize = 10)).records.flatMap {
                    record -> record.samples
                }
                val sample = samples.maxByOrNull { it.time } ?: return null
                val value = numberFormat(0).format(sample.beatsPerMinute)
                HealthSummaryItem(formatString(R.string.health_heart_rate_bpm, value), value, null, sample.time)
            }
        }
    }

    fun timeSince(context: Context, time: Instant?, isShort: Boolean): String? {
        if (time == null) return null
        // A time in the future gives a negative count, which is clamped to zero and so shows as
        // "less than a minute".
        var minutes = Duration.between(time, Instant.now()).toMinutes()
        if (minutes < 0) minutes = 0
        return when {
            minutes < 1 ->
                context.getString(R.string.logged_less_than_a_minute)

            minutes < 60 -> {
                if (isShort) context.getString(R.string.logged_minutes_short, minutes)
                else context.getString(
                    R.string.logged_minutes,
                    minutes
                )
            }

            // Hours are used up to 47, so that 30 hours shows as "30" hours rather than one day.
            minutes < 48 * 60 -> {
                val hours = minutes / 60
                if (isShort) context.getString(R.string.logged_hours_short, hours)
                else context.getString(R.string.logged_hours, hours)
            }

            else -> {
                // Whole days by integer division, so 50 hours (3000 minutes) gives 2 days.
                val days = minutes / (24 * 60)
                if (isShort) context.getString(R.string.logged_days_short, days)
                else context.getString(R.string.logged_days, days)
            }
        }
    }

    /** Seconds of the interval [a0, a1] that fall inside [b0, b1]. */
    private fun overlapSeconds(a0: Instant, a1: Instant, b0: Instant, b1: Instant): Long {
        // Later start and earlier end of the two intervals; when they don't cross, the result is
        // 0, for example a session ending before the window opens.
        val s = if (a0.isAfter(b0)) a0 else b0
        val e = if (a1.isBefore(b1)) a1 else b1
        return if (e.isAfter(s)) Duration.between(s, e).seconds else 0L
    }

    val HALF_HOUR: Duration =
        Duration.ofMinutes(30)
    val DAY: Duration = Duration.ofHours(24)
}
