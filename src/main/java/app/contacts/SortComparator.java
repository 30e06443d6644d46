package app.contacts;

import app.core.c3_2;
import heartrate.Sample;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // The mode decides how both arguments are cast, so compared elements must be the type that
        // mode expects or a ClassCastException follows.
        switch (this.mode) {
            case 0:
                return c3_2.a(ContactMethods.rank((ReachMethod) obj), ContactMethods.rank((ReachMethod) obj2));
            case 1:
                // Descending order.
                return c3_2.a(((Sample) obj2).value, ((Sample) obj).value);
            // Every mode other than 0 and 1 compares File names.
            default:
                return c3_2.a(((File) obj).getName(), ((File) obj2).getName());
        }
    }
}
