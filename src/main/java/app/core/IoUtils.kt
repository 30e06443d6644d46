/*
 * Reads a Reader to its end into a String in 8 KiB chunks until read returns -1.
 */
package app.core

import java.io.Reader
import java.io.StringWriter

internal fun Reader.readText(): String { val buffer = StringWriter(); val chunk = CharArray(8 * 1024); var read: Int; while (read(chunk).also { read = it } >= 0) buffer.write(chunk, 0, read); return buffer.toString() }
