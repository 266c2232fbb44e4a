/*
 * Wraps any org.json value and reads it leniently: a key or index lookup on the wrong type returns
 * an empty wrapper instead of throwing, so chains never fail midway. Typed accessors coerce
 * numbers, strings and booleans into each other, or return null or a default. parse builds a
 * wrapper from text, and wrap converts Kotlin maps and lists for encoding.
 */
package com.lorraren.app.core.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** Accès tolérant à une réponse JSON. */
class Json(rawValue: Any?) {
    /**
     * JSON null is stored as Kotlin null, so exists and every accessor treat it like a missing
     * key.
     */
    val raw: Any? = if (rawValue == JSONObject.NULL) null else rawValue

    operator fun get(key: String): Json = Json((raw as? JSONObject)?.opt(key))
    operator fun get(index: Int): Json {
        val array = raw as? JSONArray ?: return Json(null)
        // An index outside 0 until length gives an empty wrapper, so index 3 of a three-element
        // array is absent.
        return if (index in 0 until array.length()) Json(array.opt(index)) else Json(null)
    }

    val exists: Boolean get() = raw != null

    val obj: JSONObject? get() = raw as? JSONObject

    val array: List<Json>
        get() {
            val array = raw as? JSONArray ?: return emptyList()
            return (0 until array.length()).map { Json(array.opt(it)) }
        }

    val string: String?
        get() = when (val r = raw) {
            is String -> r
            is Number, is Boolean ->
                if (r is Double && r % 1.0 == 0.0) r.toLong().toString() else r.toString()
            else -> null
        }

    val stringValue: String get() = string ?: ""

    val nonEmpty: String? get() = string?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Comma decimals are accepted, so "12,5" reads as 12.5.
     */
    val double: Double?
        get() = when (val r = raw) {
            is Number -> r.toDouble()
            is String -> r.replace(",", ".").toDoubleOrNull()
            else -> null
        }

    val doubleValue: Double get() = double ?: 0.0

    val coordinate: Double? get() = double?.takeIf { it != 0.0 }

    /**
     * Decimal strings are truncated through Double, so "12.7" gives 12.
     */
    val int: Int?
        get() = when (val r = raw) {
            is Number -> r.toInt()
            is String -> r.toIntOrNull() ?: r.toDoubleOrNull()?.toInt()
            else -> null
        }

    val intValue: Int get() = int ?: 0

    /**
     * Strings match "true", "1" or "yes" ignoring case; anything else, including a missing value,
     * is false.
     */
    val bool: Boolean
        get() = when (val r = raw) {
            is Boolean -> r
            is Number -> r.toInt() != 0
            is String -> r.lowercase() in setOf("true", "1", "yes")
            else -> false
        }

    /**
     * An object is read through its "date" field, and any other value through its string form.
     */
    val date: Date?
        get() {
            (raw as? JSONObject)?.optString("date")?.let {
                if (it.isNotEmpty()) return parseDate(it)
            }
            return string?.let { parseDate(it) }
        }

    override fun toString(): String = raw?.toString() ?: "null"

    companion object {
        /**
         * Text that is not valid JSON is kept as a plain string wrapper.
         */
        fun parse(text: String?): Json =
            if (text.isNullOrBlank()) Json(null) else
                try { Json(JSONTokener(text).nextValue()) } catch (e: Exception) { Json(text) }

        private val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss.SSSSSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
        )

        fun parseDate(s: String): Date? {
            // Fractions longer than three digits are cut to milliseconds, so ".123456" becomes
            // ".123".
            val cleaned = s.replace(Regex("(\\.\\d{3})\\d+"), "$1")
            for (pattern in formats) {
                try {
                    val f = SimpleDateFormat(
                        pattern.replace("SSSSSS", "SSS"), Locale.US
                    )
                    // Patterns without an offset and those with a literal Z are read as UTC, while
                    // XXX patterns take the offset from the text.
                    if (!pattern.contains("XXX") && !pattern.endsWith("'Z'")) {
                        f.timeZone = TimeZone.getTimeZone("UTC")
                    }
                    if (pattern.endsWith("'Z'")) f.timeZone = TimeZone.getTimeZone("UTC")
                    f.isLenient = false
                    // parse can stop before the end of the text, so longer patterns come first,
                    // and "yyyy-MM-dd" is tried last so that it does not claim full timestamps.
                    return f.parse(cleaned) ?: continue
                } catch (e: Exception) { }
            }
            return null
        }

        /** Conversion récursive d'une structure Kotlin en JSONObject/JSONArray encodable. */
        fun wrap(value: Any?): Any = when (value) {
            // JSON null keeps keys whose value is null, and map keys are converted with toString.
            null -> JSONObject.NULL
            is Map<*, *> -> JSONObject().also { obj ->
                value.forEach { (k, v) -> obj.put(k.toString(), wrap(v)) }
            }
            is List<*> -> JSONArray().also { arr -> value.forEach { arr.put(wrap(it)) } }
            else -> value
        }
    }
}
