/*
 * Turns amounts and dates into French-locale display strings: whole-franc amounts with
 * non-breaking group spaces, and dates at several levels of detail. Every method is stateless and
 * uses the same locale.
 */
package com.lorraren.app.core.utils

import android.text.format.DateUtils
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

/** Formats de montants (francs CFA) et de dates en français. */
object Format {
    private val fr = Locale.FRANCE

    /** 12 500 FCFA — espaces insécables. */
    fun fcfa(value: Double): String {
        // The value is rounded to a whole number before formatting, with ties going up, so 12499.5
        // becomes 12 500.
        val n = NumberFormat.getIntegerInstance(fr).format(value.roundToLong())
        // U+202F -> NBSP
        val withNbsp = n.replace('\u202F', '\u00A0')
        // Gives "12 500 FCFA" with no-break spaces, so the amount does not wrap across lines.
        return "$withNbsp FCFA"
    }

    fun date(date: Date, long: Boolean = false, time: Boolean = false): String {
        // LONG writes the month in full and MEDIUM abbreviates it. time adds a short
        // hours-and-minutes part.
        val style = if (long) DateFormat.LONG else DateFormat.MEDIUM
        val f = if (time) {
            DateFormat.getDateTimeInstance(style, DateFormat.SHORT, fr)
        } else {
            DateFormat.getDateInstance(style, fr)
        }
        return f.format(date)
    }

    fun shortDateTime(date: Date): String =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, fr).format(date)

    /**
     * Measures from the current clock at minute resolution with abbreviated units, so spans under
     * a minute are shown in minutes.
     */
    fun relative(date: Date): String =
        DateUtils.getRelativeTimeSpanString(
            date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE,
        ).toString()

    /**
     * Uses a fixed 24-hour pattern whatever the device setting is, with a new formatter built on
     * each call.
     */
    fun time(date: Date): String =
        SimpleDateFormat("HH:mm", fr).format(date)
}

/** Raccourci partagé : valeur si non vide, sinon un libellé de repli. */
fun String.ifEmptyThen(fallback: String) = if (isEmpty()) fallback else this
