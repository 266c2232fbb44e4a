/*
 * Draws a rounded placeholder block and sweeps a soft highlight band across it in a loop.
 * onSizeChanged builds the gradient shader, and the animator moves phase from -1 to 1 and
 * invalidates. onDraw then shifts the shader by phase before painting it over the fill, and the
 * loop runs only while the view is attached.
 */
package com.lorraren.app.design

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.lorraren.app.R

/**
 * Shimmering placeholder while content loads — a skeleton block with a slow
 * brightness sweep. Lightweight: one [View], one animator.
 */
class SkeletonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = col(context, R.color.fill) }
    private val shinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val matrix = Matrix()
    /**
     * Holds the animator's output, from -1 to 1; at -1 the band starts off the left edge.
     */
    private var phase = -1f

    private val animator = ValueAnimator.ofFloat(-1f, 1f).apply {
        duration = 1400
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    var radius: Float

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SkeletonView).apply {
            radius = getDimension(R.styleable.SkeletonView_sk_radius, dp(8))
            recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The highlight is far fainter at night: 8% white instead of 45%.
        val highlight = withAlpha(Color.WHITE, if (isNight()) 0.08f else 0.45f)
        // The band spans 60% of the width, and CLAMP repeats the transparent end colours beyond
        // it, so only the band shows.
        shinePaint.shader = LinearGradient(
            0f, 0f, w * 0.6f, 0f,
            intArrayOf(Color.TRANSPARENT, highlight, Color.TRANSPARENT),
            null, Shader.TileMode.CLAMP
        )
    }

    // Night mode as seen by this view's own configuration.
    private fun isNight(): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        // With width 100, phase -1 shifts the band to -160..-100 and phase 1 shifts it to
        // 160..220, both fully outside the view, so each 1400 ms sweep enters and leaves cleanly;
        // phase 0 puts it at 0..60.
        matrix.setTranslate(phase * width * 1.6f, 0f)
        // The shader is null until the first size change, so the safe call skips the shift before
        // then.
        shinePaint.shader?.setLocalMatrix(matrix)
        canvas.drawRoundRect(rect, radius, radius, shinePaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
