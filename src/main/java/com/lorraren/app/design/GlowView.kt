package com.lorraren.app.design

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.lorraren.app.R
import kotlin.math.min

/**
 * An ambient brand-coloured glow orb: a soft radial gradient fading to fully
 * transparent at its edge, drawn at a fixed [strength].
 */
class GlowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Glow opacity at the centre, 0..1. */
    var strength: Float = 0.18f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The gradient depends on size, so a change to strength after layout only shows after the next
     * size change. A 200×100 view gives radius 50, matching the circle drawn in onDraw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val r = min(w, h) / 2f
        // Centre: brand colour at [strength] opacity, fading to fully transparent at the edge.
        val centre = withAlpha(context.col(R.color.brand), strength)
        // CLAMP keeps everything past the radius fully transparent.
        paint.shader = RadialGradient(w / 2f, h / 2f, r, centre, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, min(width, height) / 2f, paint)
    }
}
