/*
 * Decodes playlist file text through PlaylistCodec, returning null whenever decoding throws.
 */
package app.backend

import app.media.util.PlaylistCodec
import app.model.AppConfig

class PlaylistParser {
    fun parse(fileContent: String): AppConfig? {
        return try {
            PlaylistCodec.decode(fileContent)
        } catch (e: Exception) {
            null
        }
    }
}
