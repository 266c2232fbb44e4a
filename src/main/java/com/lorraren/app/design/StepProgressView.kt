/*
 * Rebuilds a row of equal-width capsule segments on each set call, colouring the first done
 * segments and giving the rest the track colour.
 */
package com.lorraren.app.design

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lorraren.app.R

/** Segmented progress bar — one capsule segment per step. */
class StepProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init { orientation = HORIZONTAL }

    fun set(total: Int, done: Int, color: Int, track: Int = col(context, R.color.fill), heightDp: Int = 5) {
        removeAllViews()
        // Total is raised to at least 1, so 0 still draws one segment; with total 4 and done 2,
        // segments 0 and 1 take color.
        for (i in 0 until total.coerceAtLeast(1)) {
            val segment = View(context).apply {
                background = context.capsule(if (i < done) color else track)
            }
            addView(segment, LayoutParams(0, context.dpi(heightDp), 1f).apply {
                if (i > 0) marginStart = context.dpi(dp = 4)
            })
        }
    }
}
