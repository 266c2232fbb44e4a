/*
 * A pill-shaped toggle chip that lays out an optional icon beside a text label. set fills in the
 * label and icon and returns the chip so calls can be chained. setOn switches the label color,
 * icon tint and capsule background between the selected and unselected looks, and plays a scale
 * pop only when the chip turns on. The init block calls setOn(false, animate = false) so the
 * unselected look is in place before any caller uses the chip.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/**
 * A pill-shaped toggle chip with an optional leading glyph and a smooth spring pop on selection.
 */
class ChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val label = TextView(context)

    /**
     * Only setOn writes this, so it always matches the colors last applied.
     */
    var isOn: Boolean = false
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        minimumHeight = dpi(36)
        setPadding(dpi(14), 0, dpi(14), 0)

        addView(iconView, LayoutParams(dpi(15), dpi(15)).apply { marginEnd = dpi(6) })
        iconView.visibility = GONE
        label.style(15f, Fonts.medium(context), context.col(R.color.label), tracking = -0.1f)
        addView(label)
        pressable(0.94f)
        setOn(false, animate = false)
    }

    fun set(text: String, icon: Int = 0): ChipView {
        label.text = text
        // A resource id of 0 means no icon: setImageResource is skipped and any earlier image
        // stays assigned to the view.
        iconView.visible(icon != 0)
        if (icon != 0) iconView.setImageResource(icon)
        return this
    }

    fun setOn(on: Boolean, animate: Boolean = true) {
        isOn = on
        val fg = context.col(if (on) R.color.on_brand else R.color.label)
        label.setTextColor(fg)
        // The icon is tinted with the same foreground color as the label, so both read alike in
        // either state.
        iconView.imageTintList = ColorStateList.valueOf(fg)
        background = if (on) context.capsule(context.col(R.color.brand))
        else context.capsule(context.col(R.color.surface), context.col(R.color.separator))
        // Turning off, or passing animate = false, swaps colors instantly with no motion.
        if (animate && on) {
            // Jumps to 94% size, then grows to full size over 260 ms; OvershootInterpolator(2f)
            // briefly passes 1 before settling, which gives the spring.
            scaleX = 0.94f; scaleY = 0.94f
            animate().scaleX(1f).scaleY(1f).setDuration(260)
                .setInterpolator(OvershootInterpolator(2f)).start()
        }
    }
}
