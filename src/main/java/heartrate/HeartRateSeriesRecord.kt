/*
 * Holds one heart-rate series with start and end instants, optional zone offsets, samples and
 * metadata. Construction rejects a start after the end, while equal times pass. Equality and hash
 * code both cover all six fields, so they stay consistent.
 */
package heartrate

import app.core.RecordTypeFactory
import app.records.RecordType
import app.records.SeriesSerializer
import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZoneOffset

public class HeartRateSeriesRecord(
    public val startTime: Instant,
    public val startZoneOffset: ZoneOffset?,
    public val endTime: Instant,
    public val endZoneOffset: ZoneOffset?,
    public val samples: List<Any>,
    public val metadata: Metadata,
) {
    
    init {
        require(!startTime.isAfter(endTime)) {
            "startTime must not be after endTime."
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeartRateSeriesRecord) return false
        if (startTime != other.startTime) return false
        if (startZoneOffset != other.startZoneOffset) return false
        if (endTime != other.endTime) return false
        if (endZoneOffset != other.endZoneOffset) return false
        // Samples compare element by element through each element's own equals.
        if (samples != other.samples) return false
        if (metadata != other.metadata) return false
        return true
    }

    override fun hashCode(): Int {
        var result = startTime.hashCode()
        // A null offset hashes as 0 in the usual chain that multiplies by 31.
        result = 31 * result + (startZoneOffset?.hashCode() ?: 0)
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (endZoneOffset?.hashCode() ?: 0)
        result = 31 * result + samples.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }

    public companion object {
        /**
         * Shared RecordType values for the numbers 2, 3 and 4 come from RecordTypeFactory, while
         * the one for 6 is built directly with a SeriesSerializer and a null last argument.
         */
        public val SeriesTypeTwo: RecordType = RecordTypeFactory.create("HeartRateSeries", 2)
        public val SeriesTypeThree: RecordType = RecordTypeFactory.create("HeartRateSeries", 3)
        public val SeriesTypeFour: RecordType = RecordTypeFactory.create("HeartRateSeries", 4)
        public val SeriesTypeSix: RecordType = RecordType(SeriesSerializer(), "HeartRateSeries", 6, null)
    }
}
