/*
 * Static helpers for hash mixing, string joining, small maps and turning anchor numbers into
 * names.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonHelpers {
    /**
     * For seed 31 and text "a", whose hash is 97, the result is (31 + 97) * 31 = 3968; null text
     * throws a NullPointerException.
     */
    public static int combineHash(int seed, String text, int multiplier) {
        return (seed + text.hashCode()) * multiplier;
    }

    /** The same for any non-null value: (seed + value's hash) * multiplier. */
    public static int combineHash(Object value, int seed, int multiplier) {
        return (seed + value.hashCode()) * multiplier;
    }

    /**
     * Appends first, firstNumber, middle and secondNumber in that order, so (3, 4, "(", ",") gives
     * "(3,4".
     */
    public static String joinWithSeparators(int firstNumber, int secondNumber, String first, String middle) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(firstNumber);
        builder.append(middle);
        builder.append(secondNumber);
        return builder.toString();
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static HashMap singletonMap(Class key, Object value) {
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    /**
     * Copies the map before wrapping it, so later changes to the argument do not show through the
     * returned view.
     */
    public static Map unmodifiableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    /**
     * Unlike concatStrings, which turns a null into "null", the StringBuilder constructor here
     * throws a NullPointerException for a null first string.
     */
    public static String concatPair(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Only 1 to 9 have names; any other value, 0 included, throws a NullPointerException through
     * throw null.
     */
    public static String anchorName(int anchor) {
        switch (anchor) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }
}
