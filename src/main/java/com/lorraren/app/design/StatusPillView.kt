/*
 * Lays out a padded capsule holding a small dot or an icon, followed by a label, all tinted from
 * the one colour passed to set. Init calls set with empty text and the brand colour, so the pill
 * is styled before any caller updates it.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/** Small tinted capsule with a status dot or icon. */
class StatusPillView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val dot = View(context)
    private val iconView = ImageView(context)
    private val label = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dpi(dp = 9), dpi(dp = 5), dpi(dp = 9), dpi(dp = 5))

        addView(dot, LayoutParams(dpi(dp = 6), dpi(dp = 6)).apply { marginEnd = dpi(dp = 5) })
        addView(iconView, LayoutParams(dpi(dp = 11), dpi(dp = 11)).apply { marginEnd = dpi(dp = 5) })
        // Black is only a starting value, because set overwrites the text colour.
        label.style(12f, Fonts.semibold(context), Color.BLACK)
        addView(label)
        set("", col(context, R.color.brand))
    }

    fun set(text: String, color: Int, icon: Int = 0) {
        label.text = text
        label.setTextColor(color)
        dot.background = context.oval(color)
        // Icon 0 means no icon, so the dot shows instead; a non-zero resource swaps the two.
        dot.visible(icon == 0)
        iconView.visible(icon != 0)
        if (icon != 0) {
            iconView.setImageResource(icon)
            iconView.imageTintList = ColorStateList.valueOf(color)
        }
        // The background uses the same colour at 12% alpha, so the capsule is a pale shade of the
        // label colour.
        background = context.capsule(withAlpha(color, 0.12f))
    }
}
