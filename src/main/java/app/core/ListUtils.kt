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
