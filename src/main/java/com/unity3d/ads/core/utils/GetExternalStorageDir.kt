package com.unity3d.ads.core.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import java.io.File

/**
 * Resolves the device's primary external storage directory, using the storage volume API on
 * Android R+ (API 30+) and the legacy [Environment] API before that.
 */
internal fun getExternalStorageDir(context: Context): File? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // getDirectory can return null, for example when the primary volume is not mounted.
        primaryStorageVolumeDir(context)
    } else {
        legacyExternalStorageDir()
    }

/**
 * Pre-API-30 path: returns [Environment.getExternalStorageDirectory] when external storage is
 * mounted (read-write or read-only), else null.
 */
@Suppress("DEPRECATION")
internal fun legacyExternalStorageDir(): File? {
    val state = Environment.getExternalStorageState()
    // Read-only still counts as mounted. Any other state, such as removed or unmounted, yields
    // null instead of a directory.
    if (state != Environment.MEDIA_MOUNTED && state != Environment.MEDIA_MOUNTED_READ_ONLY) {
        return null
    }
    return Environment.getExternalStorageDirectory()
}

/**
 * Post-API-30 path: the directory of the primary storage volume. Returns null when
 * [StorageManager] or the primary volume is unavailable.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal fun primaryStorageVolumeDir(context: Context): File? =
    context.getSystemService(StorageManager::class.java)?.primaryStorageVolume?.directory
