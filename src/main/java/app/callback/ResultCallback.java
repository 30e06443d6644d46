/*
 * Marker callback typed as a Kotlin Function that declares no method of its own.
 */
package app.callback;

import kotlin.Function;

public interface ResultCallback extends Function<Object> {
}
