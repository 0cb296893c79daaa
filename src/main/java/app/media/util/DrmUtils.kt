/*
 * Validates and normalises stream settings: URL shapes, ClearKey input given either as JWK-set
 * JSON or as hex kid:key pairs, and DRM scheme names mapped to Media3 UUIDs. toClearKeyJson
 * accepts JSON through isClearKeyJson, otherwise checks pairs with isClearKeyPairs and encodes
 * each hex value with hexToBytes then base64Encode. The rest are small conversions.
 */
package app.media.util

import androidx.media3.common.C
import android.text.Html
import android.util.Base64
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.zip.CRC32

/**
 * Two hex digits make one byte, so "0aff" gives 0x0A and 0xFF (-1 as a signed Byte), and a non-hex
 * digit throws NumberFormatException.
 */
fun String.hexToBytes(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()

// returns the first capture group when the whole string matches the pattern
fun matchGroup(s: String?, pattern: String): String? {
    return s?.let { Regex(pattern, RegexOption.IGNORE_CASE).matchEntire(it)?.groups?.get(1)?.value }
}

fun isClearKeyJson(json: String?): Boolean {
    if (json == null) return false

    val str = json.trim()
    // Cheap text checks skip parsing obvious non-JSON, and parse errors below yield false.
    if (!str.startsWith("{") || !str.contains("\"keys\"")) return false

    return try {
        val root = JSONObject(str)
        val keys = root.optJSONArray("keys") ?: return false
        if (keys.length() == 0) return false
        if ((0 until keys.length()).isEmpty()) return true

        for (i in 0 until keys.length()) {
            val key = keys.getJSONObject(i)
            // Every entry must be a symmetric JWK with a non-empty k and kid, and one bad entry
            // rejects the whole set.
            if (!key.has("kty") || key.optString("kty")!="oct") return false
            if (!key.has("k")) return false
            if (!key.has("kid")) return false
            if (key.optString("k").length<=0) return false
            if (key.optString("kid").length<=0) return false
        }
        true
    } catch(_:Exception){ false }
}

/**
 * The host must be a dotted name ending in two or more letters, or four dotted digit groups, so a
 * bare localhost fails.
 */
fun isHttpUrl(url: String?): Boolean =
    url?.matches(Regex("^https?://(?:[\\w.-]+\\.[a-zA-Z]{2,}|\\d{1,3}(?:\\.\\d{1,3}){3})(?::\\d+)?(?:/.*)?$")) == true

fun isClearKeyPairs(input: String): Boolean {
    // Spaces are dropped before matching, and each kid and key must be exactly 32 hex digits (16
    // bytes).
    val clean = input.trim().replace(" ", "")
    val regex = Regex("^[0-9a-fA-F]{32}:[0-9a-fA-F]{32}(,[0-9a-fA-F]{32}:[0-9a-fA-F]{32})*$")
    return clean.matches(regex)
}

fun isStreamUrl(url: String?): Boolean {
    return url?.matches(Regex("^(?:https?|rt(?:mp|mps?))://(?:[\\w.-]+\\.[a-zA-Z]{2,}|\\d{1,3}(?:\\.\\d{1,3}){3})(?::\\d+)?(?:/.*)?$")) == true
}

fun stripRepeatedSymbols (input: String?): String? {
    return input?.let {
        val str = Html.fromHtml(it).toString()
        // Removes a listed symbol that appears three or more times in a row, so "a###b" becomes
        // "ab" while "a##b" is kept.
        return str.replace(Regex("([~@#$%&<>{}();_=])(?:\\1{2,})"), "").trim()
    }
}

/**
 * Uses the URL-safe alphabet without padding or line breaks, the form JWK values take, so 16 bytes
 * give 22 characters.
 */
fun ByteArray.base64Encode(): String =
    Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

fun String.crc32Checksum(): String {
    val crc = CRC32()
    crc.update(this.toByteArray())
    return crc.value.toString()
}


fun String.toClearKeyJson(): String {
    val string = this.trim().replace(" ", "")

    // Valid JSON is returned unchanged; anything else must be kid:key pairs or this throws.
    if (isClearKeyJson(string)) return string
    if (!isClearKeyPairs(string)) throw IllegalArgumentException("Invalid ClearKey format (expect kid:key or JSON)")

    val keys = string.split(",").map { pair ->
        val (kid, key) = pair.split(":")
        val kidB64 = kid.trim().hexToBytes().base64Encode()
        val keyB64 = key.trim().hexToBytes().base64Encode()

        """{"kty":"oct","kid":"$kidB64","k":"$keyB64"}"""
    }

    return """{"keys":[${keys.joinToString(",")}],"type":"temporary"}"""
}

fun String?.toFile(): File = File(this ?: "")

fun String.toRequest() = Request.Builder().url(this).build()

fun getDrmUuid (drm: String? ): UUID {
    drm?.let {
        // Trimmed and lowercased so matching ignores case; unknown names fall through to C.UUID_NIL.
        val s: String = it.trim().lowercase()

        val CLEARKEY = setOf(
            "clearkey",
            "org.w3.clearkey",
            "e2719d58-a985-b3c9-781a-b030af78d30e",
            "urn:uuid:e2719d58-a985-b3c9-781a-b030af78d30e"
        )

        // Names for the cbcs scheme also count as Widevine here.
        val WIDEVINE = setOf(
            "widevine",
            "com.widevine.alpha",
            "cbcs",
            "widevine_cbcs",
            "wv_cbcs",
            "widevine-cbcs",
            "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed",
            "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"
        )

        val PLAYREADY = setOf(
            "playready",
            "com.microsoft.playready",
            "9a04f079-9840-4286-ab92-e65be0885f95",
            "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95"
        )
        return when {
            s in CLEARKEY   -> C.CLEARKEY_UUID
            s in WIDEVINE   -> C.WIDEVINE_UUID
            s in PLAYREADY  -> C.PLAYREADY_UUID
            else            -> C.UUID_NIL
        }
    }
        return C.UUID_NIL
}
