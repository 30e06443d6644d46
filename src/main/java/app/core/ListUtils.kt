package app.core

import java.util.Collections

/**
 * Returns EMPTY rather than this batch when count is not positive.
 */
internal fun Batch.markDone(): Batch { release(); done = true; return if (count > 0) this else Batch.EMPTY }
/**
 * The result holds one element and cannot be changed.
 */
internal fun <T> singletonList2(value: T): List<T> = Collections.singletonList(value)

/** A counted group of items handed on together; [done] once handled. */
internal class Batch(val count: Int) {
    var done = false

    /** Nothing is held beyond the count, so there is nothing to free. */
    fun release() = Unit

    companion object {
        val EMPTY = Batch(0)
    }
}
