package stub

import com.sun.net.httpserver.HttpExchange

/**
 * Media the stand-in server makes for the player (part of the stand-in backend; nothing is
 * fetched): under media/<kind>/
 *  - <name>.m3u8      an HLS media playlist of two 2-second AAC (ADTS) segments, <name>/<n>.aac
 *  - <name>/<n>.aac   silent AAC-LC frames, 44.1 kHz stereo
 *  - <name>.mpd       a static DASH manifest protected with ClearKey: a video set of two
 *                     representations and two audio sets (en, fr); its segments are not served
 */
object StubMedia {
    private const val FRAME_BYTES = 64
    private const val FRAMES_PER_SEGMENT = 86 // 2 s of 1024-sample frames at 44.1 kHz

    /** The ClearKey key id the manifest names: the kid of the playlist's drm-clearkey-1 licence. */
    const val KEY_ID = "00112233-4455-6677-8899-aabbccddeeff"

    fun serve(exchange: HttpExchange, path: List<String>) {
        val file = path.last()
        when {
            file.endsWith(".m3u8") -> send(exchange, "application/vnd.apple.mpegurl", playlist(file.removeSuffix(".m3u8")).toByteArray())
            file.endsWith(".aac") -> send(exchange, "audio/aac", adts(FRAMES_PER_SEGMENT))
            file.endsWith(".mpd") -> send(exchange, "application/dash+xml", manifest().toByteArray())
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun playlist(name: String) = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n")
        for (n in 0..1) append("#EXTINF:2.0,\n$name/$n.aac\n")
        append("#EXT-X-ENDLIST\n")
    }

    /** ADTS frames: AAC LC (profile 1), sampling index 4 (44.1 kHz), two channels, no CRC. */
    private fun adts(frames: Int): ByteArray {
        val out = ByteArray(frames * FRAME_BYTES)
        for (i in 0 until frames) {
            val at = i * FRAME_BYTES
            val header = intArrayOf(0xFF, 0xF1, 0x50, 0x80 or (FRAME_BYTES shr 11), (FRAME_BYTES shr 3) and 0xFF, ((FRAME_BYTES and 7) shl 5) or 0x1F, 0xFC)
            header.forEachIndexed { k, b -> out[at + k] = b.toByte() }
        }
        return out
    }

    private fun manifest(): String {
        val protection = """<ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc" cenc:default_KID="$KEY_ID"/>
      <ContentProtection schemeIdUri="urn:uuid:e2719d58-a985-b3c9-781a-b030af78d30e"/>"""
        val template = """<SegmentTemplate initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s" duration="2" startNumber="1"/>"""
        fun audio(lang: String) = """
    <AdaptationSet mimeType="audio/mp4" contentType="audio" lang="$lang">
      $protection
      $template
      <Representation id="audio-$lang" codecs="mp4a.40.2" audioSamplingRate="44100" bandwidth="128000"/>
    </AdaptationSet>"""
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static"
     mediaPresentationDuration="PT10S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
  <Period id="0">
    <AdaptationSet mimeType="video/mp4" contentType="video">
      $protection
      $template
      <Representation id="video-360" codecs="avc1.4d401e" width="640" height="360" bandwidth="800000"/>
      <Representation id="video-720" codecs="avc1.4d401f" width="1280" height="720" bandwidth="2400000"/>
    </AdaptationSet>${audio("en")}${audio("fr")}
  </Period>
</MPD>
"""
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
