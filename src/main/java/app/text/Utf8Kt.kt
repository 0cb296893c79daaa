/*
 * Converts between String and UTF-8 bytes, and creates a new ReentrantLock.
 */
package app.text

import java.util.concurrent.locks.ReentrantLock

fun String.toBytes(): ByteArray =
    toByteArray(Charsets.UTF_8)

fun ByteArray.toText(): String =
    String(this, Charsets.UTF_8)

inline fun newLock(): ReentrantLock = ReentrantLock()
