/*
 * Lists twelve health metrics, each pairing a Health Connect read permission with a full and a
 * short name string resource. The two flags, neverStale and isTelehealth, default to false. Every
 * entry that sets isTelehealth also sets neverStale, while exercise time sets neverStale alone.
 */
package app.contacts

import androidx.annotation.StringRes
import com.fentaza.chiami.R

/**
 * The health metrics read from Health Connect, each with the read permission it needs. Daily
 * totals are stamped with the time they were read, so they never go stale and show no age.
 */
enum class MetricType(
    val readPermission: String,
    @StringRes val nameRes: Int,
    @StringRes val shortNameRes: Int,
    val neverStale: Boolean = false,
    val isTelehealth: Boolean = false,
) {
    /**
     * The first six entries, through sleep, set neither flag.
     */
    BLOOD_GLUCOSE("android.permission.health.READ_BLOOD_GLUCOSE", R.string.metric_blood_glucose, R.string.metric_blood_glucose_short),
    BODY_WEIGHT("android.permission.health.READ_WEIGHT", R.string.metric_body_weight, R.string.metric_body_weight_short),
    BODY_TEMPERATURE("android.permission.health.READ_BODY_TEMPERATURE", R.string.metric_body_temperature, R.string.metric_body_temperature_short),
    RESTING_HEART_RATE("android.permission.health.READ_RESTING_HEART_RATE", R.string.metric_resting_heart_rate, R.string.metric_resting_heart_rate_short),
    BLOOD_PRESSURE("android.permission.health.READ_BLOOD_PRESSURE", R.string.metric_blood_pressure, R.string.metric_blood_pressure_short),
    DAILY_TOTAL_SLEEP_TIME("android.permission.health.READ_SLEEP", R.string.metric_sleep, R.string.metric_sleep_short),
    ACTIVE_CALORIES("android.permission.health.READ_ACTIVE_CALORIES_BURNED", R.string.metric_active_calories, R.string.metric_active_calories_short, neverStale = true, isTelehealth = true),
    /**
     * Sets neverStale without isTelehealth, unlike the other entries that set neverStale.
     */
    ENERGY_EXERCISE_TIME("android.permission.health.READ_EXERCISE", R.string.metric_exercise_time, R.string.metric_exercise_time_short, neverStale = true),
    DAILY_TOTAL_STEPS("android.permission.health.READ_STEPS", R.string.metric_steps, R.string.metric_steps_short, neverStale = true, isTelehealth = true),
    DAILY_TOTAL_DISTANCE("android.permission.health.READ_DISTANCE", R.string.metric_distance, R.string.metric_distance_short, neverStale = true, isTelehealth = true),
    /**
     * Uses the same READ_HEART_RATE permission as HEART_RATE below, so granting that one
     * permission serves both entries.
     */
    DAILY_AVG_HEART_RATE("android.permission.health.READ_HEART_RATE", R.string.metric_average_heart_rate, R.string.metric_average_heart_rate_short, neverStale = true, isTelehealth = true),
    /**
     * Sets neither flag, unlike the daily average above, which reads with the same permission.
     */
    HEART_RATE("android.permission.health.READ_HEART_RATE", R.string.metric_heart_rate, R.string.metric_heart_rate_short),
}
