/*
 * Appends ".preferences_pb" to the name and resolves it through dataStoreFile.
 */
package datastore

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

internal fun Context.preferencesFile(name: String): File {
    val pName = "$name.preferences_pb"
    return this.dataStoreFile(pName)
}
