/*
 * Builds a fixed, layered illustration in code. At the back is a full-size glow. In the centre is
 * a 168dp gradient tile holding a white 76dp icon. A 64dp surface-coloured disc holds a
 * brand-tinted 30dp accent and is pushed up and to the right. Children added later draw above
 * earlier ones, and the tile (8dp) and disc (12dp) also get elevation. The structure is built once
 * in init; set() only swaps the two images.
 */
package com.lorraren.app.features.auth

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.lorraren.app.R
import com.lorraren.app.design.GlowView
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.gradient
import com.lorraren.app.design.oval

/** Illustration of an onboarding page: the page icon on a brand tile, the accent on a small disc. */
class OnboardingArtView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val accentView = ImageView(context)

    init {
        // Lets the translated disc and the elevation shadows draw outside their parents' bounds
        // instead of being cut off.
        clipChildren = false
        addView(GlowView(context).apply { strength = 0.28f }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val tile = FrameLayout(context).apply {
            background = context.gradient(intArrayOf(context.col(R.color.gradient_start), context.col(R.color.gradient_end)), 44)
            elevation = dp(8)
        }
        // The white tint makes any icon drawable show as solid white on the gradient tile.
        iconView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        tile.addView(iconView, LayoutParams(dpi(76), dpi(76), Gravity.CENTER))
        addView(tile, LayoutParams(dpi(168), dpi(168), Gravity.CENTER))

        val disc = FrameLayout(context).apply {
            background = context.oval(context.col(R.color.surface))
            elevation = dp(12)
            // The disc's centre moves 72dp right and 72dp up. With its 32dp half-size it reaches
            // 104dp from the centre on each axis, past the tile's 84dp half-size, so it sits over
            // the tile's top-right corner.
            translationX = dp(72); translationY = -dp(72)
        }
        accentView.imageTintList = ColorStateList.valueOf(context.col(R.color.brand))
        disc.addView(accentView, LayoutParams(dpi(30), dpi(30), Gravity.CENTER))
        addView(disc, LayoutParams(dpi(64), dpi(64), Gravity.CENTER))
    }

    /**
     * Only the image resources change; the white and brand tints set in init still apply to the
     * new drawables.
     */
    fun set(@DrawableRes icon: Int, @DrawableRes accent: Int) {
        iconView.setImageResource(icon)
        accentView.setImageResource(accent)
    }
}
