/*
 * Helpers that treat count elements of a backing array, starting at start, as one collection:
 * comparing them with a list, rendering them as text, and clearing them to null.
 */
package app.core

/**
 * Whether the [count] elements starting at [start] equal the elements of [other], in order.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun rangeEquals(elements: Array<Any?>, start: Int, count: Int, other: List<*>): Boolean {
    // A size mismatch returns false at once, so the loop never reads past the end of other.
    if (count != other.size) return false
    for (index in 0 until count) {
        if (elements[start + index] != other[index]) return false
    }
    return true
}

internal fun rangeToString(elements: Array<Any?>, start: Int, count: Int, collection: Collection<*>): String {
    val sb = StringBuilder(2 + count * 3)
    sb.append("[")
    for (index in 0 until count) {
        if (index > 0) sb.append(", ")
        // An element that is the collection itself prints as (this Collection) instead of having
        // its own toString called.
        sb.append(if (elements[start + index] === collection) "(this Collection)" else elements[start + index])
    }
    sb.append("]")
    return sb.toString()
}


@Suppress("NOTHING_TO_INLINE")
internal inline fun fillNulls(elements: Array<Any?>, from: Int, to: Int) {
    for (index in from until to) {
        elements[index] = null
    }
}
