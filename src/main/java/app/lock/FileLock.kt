/*
 * Guards a file through a sibling file with a .lck suffix. lock() opens that file and takes an
 * exclusive channel lock, and unlock() releases it by closing the channel. lock() does nothing
 * while a channel is already open.
 */
package app.lock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * Lock a file for while reading and writing.
 */
class FileLock(filename: String) {

    private val lockPath: String = "$filename.lck"

    private var channel: FileChannel? = null

    /**
     * Lock a file for while reading and writing.
     */
    fun lock() {
        if (channel == null) {
            try {
                val lockFile = File(lockPath)
                lockFile.getParentFile()?.mkdirs()
                channel = FileOutputStream(lockFile).channel
                // Blocks until the lock is granted. On any failure the channel is closed and
                // reset, so a later lock() can try again.
                channel?.lock()
            } catch (x: Throwable) {
                channel?.close()
                channel = null
                throw IllegalStateException("Unable to lock file: '${lockPath}'.",  x)
            }
        }
    }

    fun unlock() {
        val c = channel ?: return
        try { c.close() } finally { channel = null }
    }
}
