/*
 * Holds a start and an end Instant with value equality: two ranges are equal only when both starts
 * and both ends are equal.
 */
package app.time;

import app.util.CommonHelpers;

import java.time.Instant;

public final class TimeRange {
    public final Instant start;
    public final Instant end;

    public TimeRange(Instant start, Instant end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeRange)) return false;

        TimeRange timeRange = (TimeRange) o;
        return start.equals(timeRange.start) && end.equals(timeRange.end);
    }

    @Override
    public final int hashCode() {
        int hash = start.hashCode() * 31;
        // start's hash is scaled by 31 before end is folded in through combineHash.
        return CommonHelpers.combineHash(end, hash, 961);
    }
}
