/*
 * Implements remove-key and plus for a lone context element, returning the element itself, the
 * empty context, or the added context folded onto it.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object CoroutineContextOps {
    public fun removeKey(
        element: CoroutineContext.Element,
        key: CoroutineContext.Key<*>
    ): CoroutineContext {
        return when {
            element.key == key -> EmptyCoroutineContext
            else -> element
        }
    }

    public fun plus(
        element: CoroutineContext.Element,
        context: CoroutineContext
    ): CoroutineContext {
        return when {
            // The identity check skips folding when nothing is being added.
            context === EmptyCoroutineContext -> element
            // Folds every element of the context onto this element
            else -> context.fold<CoroutineContext>(element) { acc, e -> acc + e }
        }
    }
}
