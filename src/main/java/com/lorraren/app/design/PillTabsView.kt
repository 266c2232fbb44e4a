/*
 * Segmented control in which a row of equal-width labels sits above a capsule indicator that
 * slides to the chosen label. setOptions rebuilds the labels and defers the first select with
 * post, because the indicator width comes from the measured view width. select restyles the labels
 * and then sizes and moves the indicator, and onSizeChanged repeats this without animation so the
 * indicator follows layout changes. A tap on an unselected label selects it with animation and
 * then calls onSelect, while a direct call to select never calls onSelect.
 */
package com.lorraren.app.design

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/** Selected-pill segmented control with a spring indicator. */
class PillTabsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var onSelect: ((Int) -> Unit)? = null
    /**
     * Written only by setOptions and select.
     */
    var selected = 0; private set

    private val indicator = View(context)
    private val row = LinearLayout(context)
    private val labels = ArrayList<TextView>()

    init {
        background = capsule(context, col(context, R.color.fill))
        val p = dpi(4); setPadding(p, p, p, p)
        indicator.background = capsule(context, col(context, R.color.system_background))
        indicator.elevation = dp(2)
        // The indicator starts with zero width, and select gives it one.
        addView(indicator, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
        row.orientation = LinearLayout.HORIZONTAL
        addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Elevation 3 over the indicator's 2 keeps the labels drawn above the indicator.
        row.elevation = dp(3)
    }

    fun setOptions(options: List<String>, selectedIndex: Int = 0) {
        row.removeAllViews(); labels.clear()
        options.forEachIndexed { i, title ->
            val tv = TextView(context).apply {
                text = title; gravity = Gravity.CENTER; maxLines = 1
                style(15f, Fonts.medium(context), col(context, R.color.secondary_label), -0.1f)
                setOnClickListener {
                    // Tapping the current label does nothing, so onSelect only reports changes.
                    if (i != selected) { Haptics.selection(it); select(i, animate = true); onSelect?.invoke(i) }
                }
            }
            row.addView(tv, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            labels.add(tv)
        }
        // Set before the post so that an onSizeChanged in between already uses the new index.
        selected = selectedIndex
        post { select(selectedIndex, animate = false) }
    }

    fun select(i: Int, animate: Boolean) {
        selected = i
        labels.forEachIndexed { idx, tv ->
            tv.typeface = if (idx == i) Fonts.semibold(context) else Fonts.medium(context)
            tv.setTextColor(col(context, if (idx == i) R.color.label else R.color.secondary_label))
        }
        // Example: width 308 with padding 4 on each side and three labels gives 300 / 3 = 100 per
        // slot. Before layout the width is 0, which is why callers post, and coerceAtLeast(1)
        // avoids dividing by zero with no labels.
        val w = (width - paddingLeft - paddingRight) / labels.size.coerceAtLeast(1)
        indicator.layoutParams = indicator.layoutParams.apply { width = w }
        // Offset from the left padding edge: for index 2 with w = 100, translationX is 200.
        val target = (w * i).toFloat()
        if (animate) indicator.animate().translationX(target).setDuration(320)
            .setInterpolator(OvershootInterpolator(0.8f)).start()
        else indicator.translationX = target
        indicator.requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With no labels there is nothing to place.
        if (labels.isNotEmpty()) post { select(selected, animate = false) }
    }
}
