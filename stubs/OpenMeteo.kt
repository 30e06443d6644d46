// Stand-in: api.open-meteo.com, the weather service HomeWeather asks. Served by StubServer:
// GET /v1/forecast?latitude=&longitude=&current=VARS&temperature_unit=celsius|fahrenheit answers the
// current weather of the place in stubs/data/weather.json nearest to the point asked: its
// temperature (converted to the unit asked) and weather code, with is_day worked out from the sun's
// hour at that longitude now. Only the variables asked are sent; a bad request gets the service's
// 400 answer.
package stubs

import java.io.File
import java.net.URI
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONObject

object OpenMeteo {
    fun answer(uri: URI): Reply? {
        if (uri.path != "/v1/forecast") return null
        val q = StubServer.query(uri)
        val lat = q["latitude"]?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
        val lon = q["longitude"]?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
        if (lat == null || lon == null) return error("Parameter 'latitude' and 'longitude' must be valid coordinates")
        val fahrenheit = when (q["temperature_unit"] ?: "celsius") {
            "celsius" -> false
            "fahrenheit" -> true
            else -> return error("Cannot initialize TemperatureUnit from invalid String value ${q["temperature_unit"]}")
        }
        val places = JSONObject(File(StubServer.data, "weather.json").readText()).getJSONArray("places")
        val place = (0 until places.length()).map { places.getJSONObject(it) }
            .minByOrNull { km(lat, lon, it.getDouble("latitude"), it.getDouble("longitude")) } ?: return null
        val now = Instant.now()
        // is_day uses a fixed 06:00–18:00 window of rough solar time (UTC hour plus longitude/15),
        // unlike Open-Meteo's real daylight; e.g. 20:00 UTC at longitude 60 gives hour 0, so
        // is_day 0.
        val solarHour = ((now.epochSecond % 86400) / 3600.0 + lon / 15 + 24) % 24
        val celsius = place.getDouble("temperature_2m")
        val values = mapOf(
            "temperature_2m" to (if (fahrenheit) ((celsius * 9 / 5 + 32) * 10).roundToLong() / 10.0 else celsius),
            "weather_code" to place.getInt("weather_code"),
            "is_day" to if (solarHour >= 6 && solarHour < 18) 1 else 0,
        )
        val units = mapOf("temperature_2m" to if (fahrenheit) "°F" else "°C", "weather_code" to "wmo code", "is_day" to "")
        val current = JSONObject()
            .put("time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochSecond(now.epochSecond / 900 * 900)))
            .put("interval", 900)
        val currentUnits = JSONObject().put("time", "iso8601").put("interval", "seconds")
        for (name in q["current"].orEmpty().split(',').filter { it.isNotBlank() }) {
            val value = values[name] ?: return error("Cannot initialize SurfaceVariable from invalid String value $name")
            current.put(name, value)
            currentUnits.put(name, units[name])
        }
        // The request's coordinates are echoed back, unlike Open-Meteo, which snaps them to its
        // grid and also sends elevation and utc_offset_seconds.
        return Reply(
            200,
            JSONObject().put("latitude", lat).put("longitude", lon).put("timezone", "GMT")
                .put("current_units", currentUnits).put("current", current),
        )
    }

    private fun error(reason: String) = Reply(400, JSONObject().put("error", true).put("reason", reason))

    /** Great-circle distance in km. */
    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.PI / 180
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
        return 12742 * asin(sqrt(a))
    }
}
