/*
 * Repairs text whose UTF-8 bytes were once read as a single-byte charset. fixMojibake strips a
 * leading byte-order mark and applies fixed replacements. When the text still looks damaged, it
 * also builds candidates by re-encoding with Windows-1252 or ISO-8859-1 and decoding as UTF-8, and
 * it keeps the candidate that scoreText ranks best.
 */
package app.web

import java.nio.charset.Charset

/**
 * Fix common UTF-8 text that was decoded with the wrong charset at some point.
 */
object MojibakeFixer {

    fun fixMojibake(value: String): String {
        if (value.isBlank()) return value

        val cleaned = value.removePrefix("\uFEFF")
        val directFixed = applyDirectCharacterReplacements(cleaned)

        // Text with no suspicious pattern that the replacements leave unchanged skips the
        // candidate search.
        if (!looksLikeMojibake(cleaned) && directFixed == cleaned) {
            return cleaned
        }

        // The linked set drops duplicates and keeps insertion order, so maxByOrNull resolves ties
        // toward earlier candidates.
        val candidates = linkedSetOf<String>()
        candidates += cleaned
        candidates += directFixed
        candidates += reinterpretBytes(cleaned, WINDOWS_1252)
        candidates += reinterpretBytes(cleaned, Charsets.ISO_8859_1)
        candidates += reinterpretBytes(directFixed, WINDOWS_1252)
        candidates += reinterpretBytes(directFixed, Charsets.ISO_8859_1)

        // The winner must score strictly above the cleaned input; otherwise directFixed is
        // returned.
        return (candidates
            .filter { it.isNotBlank() }
            .maxByOrNull { scoreText(it) }
            ?: cleaned)
            .takeIf { scoreText(it) > scoreText(cleaned) }
            ?: directFixed
    }

    private fun reinterpretBytes(value: String, charset: Charset): String {
        return runCatching {
            // Unencodable characters are replaced, and invalid UTF-8 decodes to U+FFFD, which
            // scoreText penalizes; an exception returns the input.
            value.toByteArray(charset).toString(Charsets.UTF_8)
        }.getOrDefault(value)
    }

    private fun applyDirectCharacterReplacements(value: String): String {
        var result = value
        // Order matters: "Ã¢â‚¬â€œ" ends with the key "â€œ", so the longer entry must be replaced
        // first.
        DIRECT_REPLACEMENTS.forEach { (broken, fixed) ->
            result = result.replace(broken, fixed)
        }
        return result
    }

    private fun looksLikeMojibake(value: String): Boolean {
        return SUSPICIOUS_PREFIXES.any { it in value } ||
            DIRECT_REPLACEMENTS.any { (broken, _) -> broken in value }
    }

    // Higher scores mean the text looks more like correctly decoded text.
    private fun scoreText(value: String): Int {
        // Overlapping pattern hits cost 12 each, and keys that contain a prefix are charged twice.
        // Example: six letters plus one U+FFFD give -20 + 6/4 (=1) = -19.
        var score = 0

        SUSPICIOUS_PREFIXES.forEach { broken ->
            score -= value.windowed(broken.length, 1, false).count { it == broken } * 12
        }

        DIRECT_REPLACEMENTS.forEach { (broken, _) ->
            score -= value.windowed(broken.length, 1, false).count { it == broken } * 12
        }

        score -= value.count { it == '\uFFFD' } * 20
        score -= value.count { it.code in 0x80..0x9F } * 18
        score += value.count { it in listOf('•', '…', '–', '—', '’', '‘', '“', '”', '™') } * 4
        score += value.codePoints().toArray().count { it > 0xFFFF } * 8
        score += value.count { it.isLetterOrDigit() || it.isWhitespace() } / 4

        return score
    }

    private val WINDOWS_1252 = Charset.forName("windows-1252")

    // Common broken UTF-8 sequences represented as readable strings.
    private val DIRECT_REPLACEMENTS = listOf(
        "Ã¢â‚¬Â¢" to "•",
        "â€¢" to "•",
        "â€ç" to "•",
        "Ã¢â‚¬Â¦" to "…",
        "â€¦" to "…",
        "Ã¢â‚¬â€œ" to "–",
        "â€“" to "–",
        "Ã¢â‚¬â€\u009D" to "—",
        "â€”" to "—",
        "Ã¢â‚¬â„¢" to "’",
        "â€™" to "’",
        "â€˜" to "‘",
        "â€œ" to "“",
        "â€\u009D" to "”",
        "Ã¢â€žÂ¢" to "™",
        "â„¢" to "™"
    )

    /**
     * These patterns are matched anywhere in the text, not only at the start.
     */
    private val SUSPICIOUS_PREFIXES = listOf(
        "Ãƒ",
        "Ã‚",
        "Ã¢â‚¬",
        "â€",
        "Ã°Å¸"
    )
}
