// Stand-in: Health Connect, the phone's health data store (on Android 14+ the system service
// "healthconnect", android.health.connect.HealthConnectManager), which these machines lack.
// connect-client's HealthConnectClient reaches it there: getSdkStatus asks getSystemService for it,
// getOrCreate wraps it, readRecords/aggregate call it, and granted permissions are the app's own
// runtime permissions (read through the PackageManager). HealthConnect.install() registers the
// service with Robolectric's ServiceManager, keeps the records of stubs/data/health.json (or the JSON
// a test hands in) and grants the read permissions the file lists; ShadowHealthConnect, named in a
// test's @Config(shadows = ...), answers readRecords and aggregate from those records.
package stubs

import android.health.connect.AggregateRecordsRequest
import android.health.connect.AggregateRecordsResponse
import android.health.connect.AggregateResult
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.datatypes.*
import android.health.connect.datatypes.units.*
import android.content.pm.PackageInfo
import android.os.OutcomeReceiver
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

object HealthConnect {
    /** What the store holds now. */
    var records: List<Record> = emptyList()

    /**
     * Health Connect is on the phone, holding the records of [json] (stubs/data/health.json when
     * null): {"granted": [permission, ...], "records": [{"type": "HeartRate", "minutesAgo": 5,
     * "bpm": 72}, ...]}. A record is read at minutesAgo before now; one with "minutes" spans that
     * long and ends there. Values: bpm, mmolPerL, kg, celsius, systolic/diastolic (mmHg), count,
     * meters, kcal.
     */
    fun install(json: String? = null) {
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java,
            ReflectionHelpers.createNullProxy(IHealthConnectService::class.java))
        val data = JSONObject(json ?: File(StubServer.data, "health.json").readText())
        val granted = data.optJSONArray("granted") ?: JSONArray()
        grant(*Array(granted.length()) { granted.getString(it) })
        val list = data.getJSONArray("records")
        records = (0 until list.length()).map { record(list.getJSONObject(it), it) }
    }

    /**
     * The app holds exactly these health permissions: the platform's permission state, as the
     * system's permission screen would leave it.
     */
    fun grant(vararg permissions: String) {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val flags = info.requestedPermissionsFlags ?: return
        info.requestedPermissions.orEmpty().forEachIndexed { i, p ->
            if (!p.startsWith("android.permission.health.")) return@forEachIndexed
            val on = p in permissions
            flags[i] = if (on) flags[i] or PackageInfo.REQUESTED_PERMISSION_GRANTED else flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED.inv()
            if (on) shadowOf(app).grantPermissions(p) else shadowOf(app).denyPermissions(p)
        }
    }

    private fun record(r: JSONObject, i: Int): Record {
        val meta = Metadata.Builder().setId("stand-in-$i")
            .setDataOrigin(DataOrigin.Builder().setPackageName(r.optString("from", "stubs.health")).build()).build()
        val end = Instant.now().minus(Duration.ofMinutes(r.getLong("minutesAgo")))
        val start = end.minus(Duration.ofMinutes(r.optLong("minutes", 1)))
        return when (val type = r.getString("type")) {
            "HeartRate" -> HeartRateRecord.Builder(meta, start, end, listOf(HeartRateRecord.HeartRateSample(r.getLong("bpm"), end))).build()
            "RestingHeartRate" -> RestingHeartRateRecord.Builder(meta, end, r.getLong("bpm")).build()
            "BloodGlucose" -> BloodGlucoseRecord.Builder(meta, end, 0, BloodGlucose.fromMillimolesPerLiter(r.getDouble("mmolPerL")), 0, 0).build()
            "Weight" -> WeightRecord.Builder(meta, end, Mass.fromGrams(r.getDouble("kg") * 1000)).build()
            "BodyTemperature" -> BodyTemperatureRecord.Builder(meta, end, 0, Temperature.fromCelsius(r.getDouble("celsius"))).build()
            "BloodPressure" -> BloodPressureRecord.Builder(meta, end, 0, Pressure.fromMillimetersOfMercury(r.getDouble("systolic")),
                Pressure.fromMillimetersOfMercury(r.getDouble("diastolic")), 0).build()
            "SleepSession" -> SleepSessionRecord.Builder(meta, start, end).build()
            "ExerciseSession" -> ExerciseSessionRecord.Builder(meta, start, end, 0).build()
            "Steps" -> StepsRecord.Builder(meta, start, end, r.getLong("count")).build()
            "Distance" -> DistanceRecord.Builder(meta, start, end, Length.fromMeters(r.getDouble("meters"))).build()
            "ActiveCaloriesBurned" -> ActiveCaloriesBurnedRecord.Builder(meta, start, end, Energy.fromCalories(r.getDouble("kcal") * 1000)).build()
            else -> throw IllegalArgumentException("no record type $type")
        }
    }

    fun start(r: Record): Instant = if (r is IntervalRecord) r.startTime else (r as InstantRecord).time
    fun end(r: Record): Instant = if (r is IntervalRecord) r.endTime else (r as InstantRecord).time

    /** Share of [r] that lies in [f]: 1 or 0 for a reading at an instant, the overlap for a span. */
    fun share(r: Record, f: TimeInstantRangeFilter): Double {
        val from = f.startTime ?: Instant.MIN
        val to = f.endTime ?: Instant.MAX
        val s = maxOf(start(r), from)
        val e = minOf(end(r), to)
        if (r !is IntervalRecord) return if (s.isBefore(to)) 1.0 else 0.0
        if (!e.isAfter(s)) return 0.0
        return Duration.between(s, e).toMillis().toDouble() / maxOf(1L, Duration.between(start(r), end(r)).toMillis())
    }
}

/** The service's answers: records read and totals worked out from [HealthConnect.records]. */
@Implements(HealthConnectManager::class, minSdk = 34)
class ShadowHealthConnect {
    @Implementation
    fun <T : Record> readRecords(request: ReadRecordsRequest<T>, executor: Executor, receiver: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>) {
        val filters = request as ReadRecordsRequestUsingFilters<T>
        val range = filters.timeRangeFilter as TimeInstantRangeFilter
        val found = HealthConnect.records.filter { request.recordType.isInstance(it) && HealthConnect.share(it, range) > 0 }
            .sortedBy { HealthConnect.start(it) }.let { if (filters.isAscending) it else it.reversed() }
        @Suppress("UNCHECKED_CAST")
        val page = found.take(filters.pageSize) as List<T>
        executor.execute { receiver.onResult(ReadRecordsResponse(page, -1)) }
    }

    @Implementation
    fun <T> aggregate(request: AggregateRecordsRequest<T>, executor: Executor, receiver: OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException>) {
        val range = request.timeRangeFilter as TimeInstantRangeFilter
        val results = HashMap<Int, AggregateResult<*>>()
        for (type in request.aggregationTypes) {
            val found = HealthConnect.records.filter { it.recordType in type.applicableRecordTypeIds && HealthConnect.share(it, range) > 0 }
            if (found.isEmpty()) continue
            val total = when (type) {
                StepsRecord.STEPS_COUNT_TOTAL -> found.filterIsInstance<StepsRecord>().sumOf { it.count * HealthConnect.share(it, range) }.toLong()
                DistanceRecord.DISTANCE_TOTAL -> Length.fromMeters(found.filterIsInstance<DistanceRecord>().sumOf { it.distance.inMeters * HealthConnect.share(it, range) })
                ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL ->
                    Energy.fromCalories(found.filterIsInstance<ActiveCaloriesBurnedRecord>().sumOf { it.energy.inCalories * HealthConnect.share(it, range) })
                HeartRateRecord.BPM_AVG -> found.filterIsInstance<HeartRateRecord>().flatMap { it.samples }
                    .filter { !it.time.isBefore(range.startTime ?: Instant.MIN) && it.time.isBefore(range.endTime ?: Instant.MAX) }
                    .map { it.beatsPerMinute }.takeIf { it.isNotEmpty() }?.average()?.toLong()
                else -> throw HealthConnectException(HealthConnectException.ERROR_UNSUPPORTED_OPERATION, "stand-in: $type")
            } ?: continue
            results[type.aggregationTypeIdentifier] = AggregateResult(total).setDataOrigins(found.map { it.metadata.dataOrigin.packageName }.distinct())
        }
        executor.execute { receiver.onResult(AggregateRecordsResponse(results)) }
    }
}
