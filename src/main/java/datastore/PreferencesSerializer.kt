/*
 * Parses the on-disk PreferenceMap and reports malformed bytes as a DataStore CorruptionException.
 */
package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

/**
 * Reads the on-disk [PreferencesProto.PreferenceMap] representation of preferences.
 */
internal class PreferencesSerializer {

    companion object {
        @Throws(CorruptionException::class)
        fun readFrom(input: InputStream): PreferencesProto.PreferenceMap {
            try {
                val pMap = PreferencesProto.PreferenceMap.parseFrom(input)
                return pMap
            } catch (exception: InvalidProtocolBufferException) {
                // Wrapping the protobuf error as a CorruptionException lets a configured
                // ReplaceFileCorruptionHandler replace the damaged data.
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}
