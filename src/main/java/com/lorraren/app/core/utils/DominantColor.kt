package com.lorraren.app.core.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color

/**
 * The dominant COLOUR of an image: the mean colour of the most populated of a
 * set of coarse hue bins. Near-neutral pixels (black, white, grey) fall in no
 * hue bin, so they never pollute the result.
 */
object DominantColor {

    private const val BINS = 12
    private const val SIDE = 32

    /**
     * Null results are cached too. cached() returns containsKey, so "computed as null" differs
     * from "never computed".
     */
    private val cache = HashMap<String, Int?>()

    fun cached(key: String): Pair<Boolean, Int?> = synchronized(cache) {
        cache.containsKey(key) to cache[key]
    }

    fun store(key: String, color: Int?) {
        synchronized(cache) { cache[key] = color }
    }

    /**
     * The dominant colour, or null if there is no opaque ink or no clear hue
     * (a near-monochrome item).
     */
    fun of(image: Bitmap): Int? {
        // Hardware bitmaps cannot be read with getPixels, so they are copied first.
        val source = if (image.config == Bitmap.Config.HARDWARE)
            image.copy(Bitmap.Config.ARGB_8888, false) else image
        // Nearest-neighbour sampling avoids blending colours into new ones.
        val small = Bitmap.createScaledBitmap(source, SIDE, SIDE, false)
        val px = IntArray(SIDE * SIDE)
        small.getPixels(px, 0, SIDE, 0, 0, SIDE, SIDE)

        val count = IntArray(BINS)
        val sums = Array(BINS) { DoubleArray(3) }
        var opaque = 0
        for (p in px) {
            if (Color.alpha(p) / 255.0 <= 0.6) continue
            opaque++
            val rf = Color.red(p) / 255.0; val gf = Color.green(p) / 255.0; val bf = Color.blue(p) / 255.0
            val mx = maxOf(rf, gf, bf); val mn = minOf(rf, gf, bf)
            val sat = if (mx == 0.0) 0.0 else (mx - mn) / mx
            // This skips low saturation, dark pixels, and bright, weakly saturated pixels.
            if (sat <= 0.28 || mx <= 0.25 || (mx >= 0.98 && sat <= 0.5)) continue // not "colour": neutral / washed out
            val d = mx - mn
            var hue = when (mx) {
                rf -> (gf - bf) / d
                gf -> 2 + (bf - rf) / d
                else -> 4 + (rf - gf) / d
            } / 6 % 1.0
            if (hue < 0) hue += 1.0
            // minOf keeps a hue at the top of the range in the last bin.
            val bin = minOf(BINS - 1, (hue * BINS).toInt())
            count[bin]++; sums[bin][0] += rf; sums[bin][1] += gf; sums[bin][2] += bf
        }

        // On a tie, the lowest bin index wins.
        val best = count.indices.maxByOrNull { count[it] } ?: return null
        // The best bin needs more than 8% of opaque pixels, e.g. at least 81 of 1000.
        if (opaque == 0 || count[best].toDouble() / opaque <= 0.08) return null // no clear hue
        val n = count[best].toDouble()
        return Color.rgb(
            (sums[best][0] / n * 255).toInt(),
            (sums[best][1] / n * 255).toInt(),
            (sums[best][2] / n * 255).toInt()
        )
    }

    /** Hue, saturation and value of a colour in HSV. */
    private fun hsv(c: Int): FloatArray =
        FloatArray(3).also { Color.colorToHSV(c, it) }

    /** Muted tint for a background tile: keep the hue, cap chroma, theme-aware. */
    fun tile(context: Context, color: Int): Int {
        val (h, s, _) = hsv(color).let { Triple(it[0], it[1], it[2]) }
        val dark = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Dark theme gives a deep tile (value 0.22, saturation at most 0.45). Light theme gives a
        // near-white tile (value 0.97, saturation at most 0.11).
        return if (dark) Color.HSVToColor(floatArrayOf(h, minOf(s, 0.45f), 0.22f))
        else Color.HSVToColor(floatArrayOf(h, minOf(s, 0.50f) * 0.22f, 0.97f))
    }

    /**
     * A strong accent of the colour's hue: saturation at least 0.55, value
     * clamped to 0.45..0.68.
     */
    fun accent(color: Int): Int {
        val (h, s, v) = hsv(color).let { Triple(it[0], it[1], it[2]) }
        return Color.HSVToColor(
            floatArrayOf(h, maxOf(s, 0.55f), minOf(maxOf(v, 0.45f), 0.68f))
        )
    }
}
