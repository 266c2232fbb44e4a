package com.lorraren.app.features.catalog

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose height is a fixed ratio of its width.
 */
class AspectFrame @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : FrameLayout(ctx, attrs) {
    var ratio: Float = 0.92f
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height is width / ratio, so 0.92 makes it taller than wide: 460px wide gives 500px high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((w / ratio).toInt(), MeasureSpec.EXACTLY))
    }
}
