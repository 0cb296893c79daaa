package app.media.util

import app.backend.PhpBackendClient
import app.model.AppConfig
import com.evlavex.app.utils.CryptoUtils

/**
 * Reads a playlist file: plain JSON in the AppConfig shape, or a payload encrypted the way the
 * backend sends it.
 */
object PlaylistCodec {

    fun decode(content: String): AppConfig {
        val trimmed = content.trim()
        val json = if (trimmed.startsWith("{")) trimmed else CryptoUtils.run { trimmed.decrypt() }
        return PhpBackendClient.parsePlaylist(json)
    }
}
