package com.lorraren.app.core.utils

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

/**
 * Turn a photo with a plain WHITE background into a transparent cutout.
 *
 * We flood-fill only the near-white pixels connected to the image border (the
 * background), then feather the boundary. [Cutout] exposes this as a Coil
 * [Transformation].
 */
object BackgroundRemover {

    // Work on a downscaled copy no larger than this on either side.
    private const val MAX_DIMENSION = 640

    // Min channel level (0..255) still counted as white during the fill.
    private const val FLOOD_LEVEL = 228

    // Max (max-min) channel spread still allowed during the fill (0..255).
    private const val MAX_CHROMA = 26

    // Min channel level an edge pixel needs before it is feathered.
    private const val EDGE_LEVEL = 175

    // Fraction of the border that must be near-white before we attempt it at all.
    private const val MIN_WHITE_BORDER = 0.55

    /** Returns a transparent-background copy, or null if no white border found. */
    fun removeWhiteBackground(input: Bitmap): Bitmap? {
        val src = if (input.width > MAX_DIMENSION || input.height > MAX_DIMENSION) {
            // The long side is scaled to 640 and the aspect ratio kept, e.g. 1280x960 becomes
            // 640x480.
            val scale = MAX_DIMENSION.toFloat() / maxOf(input.width, input.height)
            Bitmap.createScaledBitmap(
                input,
                (input.width * scale).toInt(),
                (input.height * scale).toInt(),
                true
            )
        } else input

        val w = src.width
        val h = src.height
        // Images 8px or smaller on a side return null.
        if (w <= 8 || h <= 8) return null

        val px = IntArray(w * h)
        // Copying to ARGB_8888 makes the pixels readable, including for hardware bitmaps.
        src.copy(Bitmap.Config.ARGB_8888, false).getPixels(px, 0, w, 0, 0, w, h)

        fun lo(c: Int) = minOf(minOf(c shr 16 and 0xFF, c shr 8 and 0xFF), c and 0xFF)
        val hi: (Int) -> Int = { c -> maxOf(maxOf(c shr 16 and 0xFF, c shr 8 and 0xFF), c and 0xFF) }
        // Pixels with alpha up to 200 count as background already. Otherwise a
        // pixel is white when all channels are high and the chroma is low.
        fun isWhite(i: Int): Boolean {
            val c = px[i]
            // ushr reads alpha as 0..255 without sign extension.
            if (c ushr 24 <= 200) return true
            if (lo(c) < FLOOD_LEVEL || (hi(c) - lo(c)) > MAX_CHROMA) return false
            return true
        }

        // 1. Does enough of the border look "white" to justify running?
        val border = IntArray((w + h) * 2 - 4).also { idx ->
            var k = 0
            for (x in 0 until w) { idx[k++] = x; idx[k++] = (h - 1) * w + x }
            for (y in 1 until h - 1) { idx[k++] = y * w; idx[k++] = y * w + w - 1 }
        }
        if (border.count { isWhite(it) }.toDouble() / border.size < MIN_WHITE_BORDER) return null

        // 2. Flood-fill from border white pixels (iterative, no recursion).
        val bg = BooleanArray(w * h)
        // A w*h stack is enough because bg is set before each push, so no pixel is pushed twice.
        val stack = IntArray(w * h)
        var top = 0
        for (seed in border) {
            if (!bg[seed] && isWhite(seed)) {
                bg[seed] = true
                stack[top++] = seed
            }
        }
        while (top > 0) {
            val i = stack[--top]
            val x = i % w
            val y = i / w
            if (x > 0 && !bg[i - 1] && isWhite(i - 1)) { bg[i - 1] = true; stack[top++] = i - 1 }
            if (x < w - 1 && !bg[i + 1] && isWhite(i + 1)) { bg[i + 1] = true; stack[top++] = i + 1 }
            if (y > 0 && !bg[i - w] && isWhite(i - w)) { bg[i - w] = true; stack[top++] = i - w }
            if (y < h - 1 && !bg[i + w] && isWhite(i + w)) { bg[i + w] = true; stack[top++] = i + w }
        }

        // 3. Background -> transparent. Light, low-chroma pixels bordering it are
        //    un-mixed from white and given a partial alpha to soften the edge.
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            // 0 is fully transparent.
            if (bg[i]) { px[i] = 0; continue }
            val touchesBg = (x > 0 && bg[i - 1]) || (x < w - 1 && bg[i + 1]) ||
                (y > 0 && bg[i - w]) || (y < h - 1 && bg[i + w])
            if (!touchesBg) continue
            val c = px[i]
            val level = lo(c)
            // Edge pixels may have up to 52 of spread, twice the fill limit, so slightly tinted
            // fringes are softened too.
            if (level <= EDGE_LEVEL || (hi(c) - level) > 52) continue
            // The pixel is treated as colour*a + white*(1-a) and solved for colour. For example,
            // level 215 gives a = 0.5, and a channel of 230 becomes (230 - 127.5) / 0.5 = 205.
            // Levels above 243 hit the 0.15 alpha floor.
            val a = ((255 - level) / 80.0).coerceIn(0.15, 1.0)
            val r = ((c shr 16 and 0xFF) - 255 * (1 - a)) / a
            val g = ((c shr 8 and 0xFF) - 255 * (1 - a)) / a
            val b = ((c and 0xFF) - 255 * (1 - a)) / a
            px[i] = b.coerceIn(0.0, 255.0).toInt() or
                (g.coerceIn(0.0, 255.0).toInt() shl 8) or
                (r.coerceIn(0.0, 255.0).toInt() shl 16) or
                ((255 * a).toInt() shl 24)
        }

        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    object Cutout : Transformation {

        // Bump the version to invalidate cached cutouts.
        override val cacheKey: String = "lorraren.cutout.v1"

        override suspend fun transform(input: Bitmap, size: Size): Bitmap =
            removeWhiteBackground(input) ?: input
    }
}
