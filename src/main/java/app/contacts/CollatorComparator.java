/*
 * Compares two LaunchableApp values by label with a supplied Collator, so the order follows that
 * collator's locale and strength rather than raw character codes.
 */
package app.contacts;

import java.text.Collator;

import kotlin.jvm.functions.Function2;

public final class CollatorComparator implements Function2 {
    public final Collator collator;

    public CollatorComparator(Collator collator) {
        this.collator = collator;
    }

    // Orders apps by their label using the given collator.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        LaunchableApp first = (LaunchableApp) obj;
        LaunchableApp second = (LaunchableApp) obj2;
        // The int result is boxed as an Object to meet Function2's signature, so callers must cast
        // and unbox it.
        return this.collator.compare(first.label, second.label);
    }
}
