/*
 * Declares a two-argument callback that returns an Object and is typed as a Kotlin Function.
 */
package app.callback;

import kotlin.Function;

public interface BinaryCallback extends Function<Object> {
    Object invoke(Object p1, Object p2);
}
