/*
 * Provides three sort rules picked by the mode passed in. Mode 0 orders ReachMethod values by
 * ContactMethods rank, lowest first. Mode 1 orders heart-rate samples from highest to lowest beats
 * per minute. Any other mode orders File values by name.
 */
package app.contacts;

import androidx.health.connect.client.records.HeartRateRecord;

import java.io.File;
import java.util.Comparator;

import static kotlin.comparisons.ComparisonsKt.compareValues;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return compareValues(ContactMethods.INSTANCE.rank((ReachMethod) obj), ContactMethods.INSTANCE.rank((ReachMethod) obj2));
            case 1:
                // Descending order.
                return compareValues(((HeartRateRecord.Sample) obj2).getBeatsPerMinute(), ((HeartRateRecord.Sample) obj).getBeatsPerMinute());
            default:
                // String comparison is case-sensitive, so "B.jpg" sorts before "a.jpg".
                return compareValues(((File) obj).getName(), ((File) obj2).getName());
        }
    }
}
