/*
 * Turns throwables and error codes into text: buildReport makes a multi-line diagnostic report,
 * while describeError and getErrorMessage make localized user messages from string resources.
 * buildReport and describeError first walk to the innermost cause with rootCause. Their messages
 * then pass through sanitize, which masks URLs, strips tags, collapses whitespace and truncates.
 * getErrorMessage adds an HTTP status line that extractHttpStatus pulls from the detail string.
 */
package app.backend

import android.content.Context
import android.util.Log
import com.evlavex.app.R

object ErrorMessages {

    private val URL_PATTERN: Regex = Regex("https?://\\S+", RegexOption.IGNORE_CASE)

    fun buildReport(threadName: String, throwable: Throwable): String {
        val root = rootCause(throwable)
        val type = root.javaClass.name
        // Falls back to the outer throwable's message when the root has none; the message is
        // capped at 400 characters and the stack at 4000.
        val message = sanitize(root.message ?: throwable.message, 400)
        // The stack is taken from the outer throwable, so the wrapping levels stay in the report;
        // blank sections are left out below.
        val stack = sanitize(Log.getStackTraceString(throwable), 4000)
        return buildString {
            append("Thread: ").append(threadName).appendLine()
            append("Type: ").append(type).appendLine()
            if (message.isNotBlank()) {
                append("Message: ").append(message).appendLine()
            }
            if (stack.isNotBlank()) {
                appendLine()
                append("Stack:\n").append(stack)
            }
        }
    }

    fun describeError(context: Context, throwable: Throwable): String {
        val root = rootCause(throwable)
        // simpleName is empty for anonymous classes, hence the fallback to the outer class name
        // and then to a resource string.
        val type = root.javaClass.simpleName.ifBlank {
            throwable.javaClass.simpleName.ifBlank { context.getString(R.string.error_unknown_type) }
        }
        val message = sanitize(root.message ?: throwable.message, 220)
            .ifBlank { context.getString(R.string.error_no_details) }
        return context.getString(R.string.error_message, type, message)
    }

    fun getErrorMessage(context: Context, code: String, detail: String?): String {
        // Codes are trimmed and lowercased first, so " Network-Error " matches "network-error";
        // any unknown code gets the generic message.
        val base = when (code.trim().lowercase()) {
            "license-inactive" -> context.getString(R.string.error_life_ended)
            "license-invalid" -> context.getString(R.string.error_server_down)
            "device-mismatch" -> context.getString(R.string.error_device_mismatch)
            "auth-required", "auth-rejected" -> context.getString(R.string.error_auth_failed)
            "base-url-invalid" -> context.getString(R.string.error_invalid_url)
            "network-error" -> context.getString(R.string.error_network)
            "channels-failed", "event-failed", "series-failed", "movies-failed", "data-failed" -> context.getString(R.string.error_service_offline)
            "channels-empty" -> context.getString(R.string.error_empty_list)
            else -> context.getString(R.string.error_generic)
        }
        // For the detail "HTTP 503 Service Unavailable", a second line carrying 503 is appended to
        // the base text.
        val status = extractHttpStatus(detail)
        return buildString {
            append(base)
            if (!status.isNullOrBlank()) {
                append('\n').append(context.getString(R.string.error_status_line, status))
            }
        }
    }

    fun rootCause(throwable: Throwable): Throwable {
        var current = throwable
        // Stops at the last throwable in the chain; the identity check also ends the walk on a
        // throwable that names itself as its cause.
        while (current.cause != null && current.cause !== current) {
            current = current.cause!!
        }
        return current
    }

    fun sanitize(value: String?, maxLen: Int): String {
        if (value.isNullOrBlank()) return ""
        return value
            .replace(URL_PATTERN, "[hidden]")
            .replace(Regex("<[^>]+>"), " ")
            .replace(Regex("[\\r\\n\\t]+"), " ")
            .replace(Regex("\\s{2,}"), " ")
            .trim()
            .take(maxLen)
    }

    fun hasSecurityCause(throwable: Throwable?): Boolean {
        var current = throwable
        while (current != null) {
            // Checks each level of the chain, the throwable itself included; a null argument
            // returns false.
            if (current is SecurityException) return true
            current = current.cause
        }
        return false
    }

    fun extractHttpStatus(detail: String?): String? {
        if (detail.isNullOrBlank()) return null
        // The match ignores case and allows optional whitespace, so "http503" also yields 503;
        // only the first match counts, and null is returned when there is none.
        val match = Regex("HTTP\\s*([0-9]{3})", RegexOption.IGNORE_CASE).find(detail)
        return match?.groupValues?.getOrNull(1)
    }
}
