/*
 * Reads optional values out of Gson objects by trying several candidate keys in order, so callers
 * can accept fields under different names. The find methods skip missing or wrongly typed entries
 * and fall back to an empty array or null. parseBoolean and matchesMethodName reduce loose
 * spellings to one answer.
 */
package app.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale

object JsonHelper {
    /**
     * Returns the first key whose value is a JSON array, or a fresh empty array if none is, so the
     * result is never null.
     */
    fun findJsonArray(json: JsonObject, vararg keys: String): JsonArray {
        return keys.asSequence()
            .mapNotNull { key ->
                json.get(key)?.takeIf { it.isJsonArray }?.asJsonArray
            }
            .firstOrNull()
            ?: JsonArray()
    }

    fun findString(json: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val element = json.get(key) ?: continue
            if (!element.isJsonPrimitive) continue
            // The first primitive wins and is returned trimmed, so later keys are not checked.
            // JSON null is not a primitive and is skipped.
            return element.asString?.trim()
        }
        return null
    }

    fun findInteger(json: JsonObject, vararg keys: String): Int? {
        return keys.asSequence()
            .mapNotNull { key ->
                val element = json.get(key) ?: return@mapNotNull null
                if (!element.isJsonPrimitive) return@mapNotNull null
                // Gson also converts numeric strings, so "12" gives 12. A value such as "abc"
                // throws, becomes null, and the sequence moves on to the next key.
                runCatching { element.asInt }.getOrNull()
            }
            .firstOrNull()
    }

    fun findLong(json: JsonObject, vararg keys: String): Long? {
        return keys.asSequence()
            .mapNotNull { key ->
                val element = json.get(key) ?: return@mapNotNull null
                if (!element.isJsonPrimitive) return@mapNotNull null
                runCatching { element.asLong }.getOrNull()
            }
            .firstOrNull()
    }

    fun findBoolean(json: JsonObject, vararg keys: String): Boolean? {
        for (key in keys) {
            val element = json.get(key) ?: continue
            if (!element.isJsonPrimitive) continue
            // Unlike findInteger, the first primitive ends the search even when parseBoolean
            // cannot read it. So {"ok":"maybe"} yields null without trying later keys.
            return parseBoolean(element)
        }
        return null
    }

    /**
     * Normalizes boolean encodings: JSON booleans, numeric flags (`1`/`0`) and strings
     * such as "true"/"false", "y"/"n", "yes"/"no", "on"/"off", "enabled"/"disabled",
     * "active" and "hide"/"hidden". Unknown values return null.
     */
    fun parseBoolean(element: JsonElement): Boolean? {
        if (!element.isJsonPrimitive) return null
        if (element.asJsonPrimitive.isBoolean) {
            runCatching { element.asBoolean }.getOrNull()?.let { return it }
        }
        // Other primitives are compared as lower-cased text, using Locale.US. A JSON number 1
        // reads as "1" and maps to true, while 1.0 reads as "1.0" and gives null.
        val raw = runCatching { element.asString.trim().lowercase(Locale.US) }.getOrNull() ?: return null
        return when (raw) {
            "true", "1", "y", "yes", "on", "enabled", "active" -> true
            "false", "0", "n", "no", "off", "disabled", "hide", "hidden" -> false
            else -> null
        }
    }

    fun getJsonObjectOrNull(json: JsonObject, key: String): JsonObject? {
        val element = json.get(key) ?: return null
        return asJsonObject(element)
    }

    fun asJsonObject(value: JsonElement): JsonObject? {
        return if (value.isJsonObject) value.asJsonObject else null
    }

    /**
     * Normalizes a method name (upper case, "-" and " " as "_") and accepts QRIS aliases.
     */
    fun matchesMethodName(value: String, method: ContentApi.PaymentMethod): Boolean {
        val normalized = value
            .trim()
            .uppercase(Locale.US)
            .replace("-", "_")
            .replace(" ", "_")
        // The when is exhaustive over PaymentMethod, so a new constant needs its own branch here.
        // For example, "shopee-pay" becomes SHOPEE_PAY and matches QRIS.
        return when (method) {
            ContentApi.PaymentMethod.QRIS -> normalized in setOf(
                "QRIS",
                "SHOPEE",
                "SHOPEEPAY",
                "SHOPEE_PAY",
                "SHOPEE_QRIS"
            )
            ContentApi.PaymentMethod.PAYPAL -> normalized == "PAYPAL"
        }
    }
}
