/*
 * Draws an empty-state picture behind a centered icon: a radial glow, a tilted back card, two
 * sparkle dots, and a front card with a blurred shadow and a top highlight. onSizeChanged builds
 * every gradient, the blur and the icon size from s, the shorter side. onDraw places each shape as
 * a fraction of s around the center. A looping animator moves floatOffset between -1 and 1, and
 * each update shifts the icon and redraws, so the front card and icon bob together by up to 3dp.
 * The loop runs only while the view is attached.
 */
package com.lorraren.app.design

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorraren.app.R

/**
 * A hand-drawn 3D-esque empty-state illustration: a glowing rounded card with a rotated
 * back layer, shadow, highlight, floating motion and sparkles.
 */
class EmptyIllustrationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val glow = Paint(Paint.ANTI_ALIAS_FLAG)
    private val back = Paint(Paint.ANTI_ALIAS_FLAG)
    private val front = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shine = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadow = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconView = ImageView(context)

    /**
     * Bob position from -1 to 1, written by anim and read by onDraw; it is multiplied by 3dp to
     * get pixels.
     */
    private var floatOffset = 0f
    /**
     * REVERSE with INFINITE runs -1 to 1 and back again, each leg taking 2400 ms and easing at
     * both ends.
     */
    private val anim: ValueAnimator = ValueAnimator.ofFloat(-1f, 1f).apply {
        duration = 2400
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            floatOffset = it.animatedValue as Float
            // Uses the same offset as the card top in onDraw, so the icon stays on the card as it
            // moves.
            iconView.translationY = floatOffset * dp(3)
            invalidate()
        }
    }

    init {
        // ViewGroups skip onDraw by default, so the illustration would never be painted without
        // this.
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null) // needed for blur mask filters
        iconView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        addView(iconView, LayoutParams(dpi(27), dpi(27), Gravity.CENTER))
    }

    fun setIcon(res: Int) { iconView.setImageResource(res) }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val s = minOf(w, h).toFloat()
        val brand = context.col(R.color.brand)
        // The glow fades from brand color at its center to transparent color 0 at radius s/2.
        glow.shader = RadialGradient(w / 2f, h / 2f, s / 2f, withAlpha(brand, 0.22f), 0, Shader.TileMode.CLAMP)
        // Gradients use each card's local coordinates, because onDraw translates the canvas so the
        // card's corner is at 0,0. The back gradient spans the diagonal of its 0.5s square, and
        // the front spans 0.58s.
        back.shader = LinearGradient(0f, 0f, s * 0.5f, s * 0.5f, Color.parseColor("#CFBCF5"), Color.parseColor("#7840D8"), Shader.TileMode.CLAMP)
        // 153 of 255 is 60% opacity.
        back.alpha = 153
        front.shader = LinearGradient(0f, 0f, s * 0.58f, s * 0.58f, intArrayOf(Color.parseColor("#9466EA"), Color.parseColor("#7840D8"), Color.parseColor("#4C20B8")), null, Shader.TileMode.CLAMP)
        // The shine fades top to bottom over 0 to 0.28s, which matches the highlight rectangle's
        // bottom edge.
        shine.shader = LinearGradient(0f, 0f, 0f, s * 0.28f, withAlpha(Color.WHITE, 0.35f), 0, Shader.TileMode.CLAMP)
        shadow.color = withAlpha(brand, 0.45f)
        shadow.maskFilter = BlurMaskFilter(dp(14), BlurMaskFilter.Blur.NORMAL)
        dot.color = context.col(R.color.brand_light)
        // The icon takes 24% of s, so s = 200px gives 48px. This replaces the 27dp size set in
        // init.
        val iconSize = (s * 0.24f).toInt()
        iconView.layoutParams.also { it.width = iconSize; it.height = iconSize }
        // Reassigning the params requests a new layout; changing the object's fields alone does
        // not.
        iconView.layoutParams = iconView.layoutParams
    }

    override fun onDraw(canvas: Canvas) {
        val s = minOf(width, height).toFloat()
        val cx = width / 2f; val cy = height / 2f
        canvas.drawCircle(cx, cy, s / 2f, glow)

        // back rounded-square (rotated)
        canvas.save()
        // The canvas pivots at a point right of and above the center, rotates 14°, then shifts by
        // -0.25s so the 0.5s square is centered on the pivot. With s = 200, the pivot is at
        // (cx+20, cy-32) and the square runs from -50 to 50.
        canvas.translate(cx + s * 0.10f, cy - s * 0.16f)
        canvas.rotate(14f)
        val back0 = -s * 0.25f
        canvas.translate(back0, back0)
        canvas.drawRoundRect(RectF(0f, 0f, s * 0.5f, s * 0.5f), s * 0.16f, s * 0.16f, back)
        canvas.restore()

        // sparkles
        dot.alpha = 204
        // The dot paint is shared, so its alpha is set before each draw: 204 is about 80% opacity
        // and 178 about 70%.
        canvas.drawCircle(cx - s * 0.3f, cy - s * 0.3f, dp(4), dot)
        dot.alpha = 178
        canvas.drawCircle(cx + s * 0.32f, cy + s * 0.24f, dp(3), dot)

        // front rounded-square + shadow
        val frontSize = s * 0.58f
        // With s = 200, frontSize is 116 and the card top is cy-58 plus up to 3dp of bob.
        val top = cy - frontSize / 2f + floatOffset * dp(3)
        // The shadow is the card's rectangle moved 10dp lower and drawn first, so the card covers
        // all but the blurred lower edge.
        canvas.drawRoundRect(RectF(cx - frontSize / 2f, top + dp(10), cx + frontSize / 2f, top + frontSize + dp(10)), s * 0.18f, s * 0.18f, shadow)
        canvas.save()
        canvas.translate(cx - frontSize / 2f, top)
        // The highlight below is inset 5dp at the sides and 4dp at the top, and ends at 0.28s in
        // card coordinates.
        canvas.drawRoundRect(RectF(0f, 0f, frontSize, frontSize), s * 0.18f, s * 0.18f, front)
        // top highlight
        canvas.drawRoundRect(RectF(dp(5), dp(4), frontSize - dp(5), s * 0.28f), s * 0.15f, s * 0.15f, shine)
        canvas.restore()
    }

    /**
     * Starting on attach and cancelling on detach stops the animator from invalidating a view that
     * is off screen.
     */
    override fun onAttachedToWindow() { super.onAttachedToWindow(); anim.start() }
    override fun onDetachedFromWindow() { anim.cancel(); super.onDetachedFromWindow() }
}
