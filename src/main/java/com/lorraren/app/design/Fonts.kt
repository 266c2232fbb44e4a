/*
 * Returns each of the four Geist weights from font resources through ResourcesCompat; the !! turns
 * a null result into an exception rather than a default typeface.
 */
package com.lorraren.app.design

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.lorraren.app.R

/**
 * Geist type family, loaded from `res/font`. Apply per-run via [style].
 */
object Fonts {
    fun regular(c: Context): Typeface = ResourcesCompat.getFont(c, R.font.geist_regular)!!
    fun medium(c: Context): Typeface = ResourcesCompat.getFont(c, R.font.geist_medium)!!
    fun semibold(c: Context): Typeface = ResourcesCompat.getFont(c, R.font.geist_semibold)!!
    fun bold(c: Context): Typeface = ResourcesCompat.getFont(c, R.font.geist_bold)!!
}
