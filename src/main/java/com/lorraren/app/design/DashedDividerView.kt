/*
 * Draws a one-dp dashed line across the view's width. The paint is built once with 5dp dashes and
 * 5dp gaps. onMeasure fixes the height at 1dp and takes the width from the spec, and onDraw
 * strokes a single line through the vertical middle.
 */
package com.lorraren.app.design

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lorraren.app.R

/**
 * A thin dashed horizontal divider, one dp high, drawn across the full width.
 */
class DashedDividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.dp(1)
        color = context.col(R.color.hairline)
        // 5dp dashes separated by 5dp gaps.
        val on = context.dp(5)
        pathEffect = DashPathEffect(floatArrayOf(on, on), 0f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the spec size whatever its mode, so wrap_content still spans the
        // space the parent offers; the height spec is ignored.
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, context.dpi(1))
    }

    override fun onDraw(canvas: Canvas) {
        // Centering the stroke vertically keeps the 1dp line inside the 1dp-high view.
        val y = height / 2f
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }
}
