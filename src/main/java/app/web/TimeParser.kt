package app.web

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Parses the start dates of playlist items into epoch milliseconds: epoch seconds or
 * milliseconds, or a date and time in one of the patterns below, read in the device's time zone
 * unless the text names an offset. Anything else gives null.
 */
object TimeParser {
    private val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm", "dd/MM/yyyy HH:mm"
    )

    @JvmStatic
    fun parse(input: String): Long? {
        val text = input.trim()
        text.toLongOrNull()?.let { return if (text.length <= 10) it * 1000 else it }
        for (pattern in patterns) {
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
                timeZone = TimeZone.getDefault()
            }
            val position = ParsePosition(0)
            val date = format.parse(text, position)
            if (date != null && position.index == text.length) return date.time
        }
        return null
    }
}
