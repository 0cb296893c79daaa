/*
 * Reports a device as rooted when the build tags include test-keys or any listed su binary or
 * root-tool path exists, stopping at the first hit.
 */
package app.backend

import android.os.Build
import java.io.File

object RootDetector {
    private val SU_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
        "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    )

    private val MAGISK_PATHS = listOf(
        "/sbin/.magisk", "/data/adb/magisk", "/data/adb/modules",
        "/system/app/Superuser.apk", "/system/app/Magisk.apk"
    )

    /**
     * Build.TAGS is comma-separated; a null value counts as no test keys.
     */
    fun hasTestKeys(): Boolean {
        val buildTags = Build.TAGS ?: return false
        return buildTags.split(",").map { it.trim() }.any { it.equals("test-keys", ignoreCase = true) }
    }

    fun isRooted(): Boolean {
        if (hasTestKeys()) return true
        if (SU_PATHS.any { File(it).exists() }) return true
        if (MAGISK_PATHS.any { File(it).exists() }) return true
        return false
    }
}
