/*
 * Capsule control that shows an integer between a minus button and a plus button. setQuantity is
 * the one path that stores the value, updates the text and restyles both buttons. The click
 * handlers call it with notify set, so only user taps animate the number and call onChange.
 * minimum gates only the minus button and its styling, and setQuantity stores whatever value it is
 * given. compact switches all sizes through layoutParts, which runs again whenever compact is set.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/** Capsule quantity stepper. */
class QuantityStepperView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    compact: Boolean = false
) : LinearLayout(context, attrs) {

    /**
     * Styling reads this in setQuantity, so a change shows on the next setQuantity call.
     */
    var minimum = 0
    var onChange: ((Int) -> Unit)? = null
    var quantity = 0
        private set

    private val minus = ImageView(context)
    private val plus = ImageView(context)
    private val value = TextView(context)

    /**
     * The property initializer does not call this setter, so init calls layoutParts itself.
     */
    var compact: Boolean = compact
        set(v) { field = v; layoutParts() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = capsule(context, col(context, R.color.brand_soft))
        minus.setImageResource(R.drawable.ic_minus)
        plus.setImageResource(R.drawable.ic_plus)
        value.gravity = Gravity.CENTER
        addView(minus); addView(value); addView(plus)
        layoutParts()
        // Acts only above minimum: with minimum 1 and quantity 1, a tap does nothing, with no
        // haptic.
        minus.setOnClickListener { if (quantity > minimum) { Haptics.tap(it); setQuantity(quantity - 1, true) } }
        // Always adds one, and no upper limit is checked here.
        plus.setOnClickListener { Haptics.tap(it); setQuantity(quantity + 1, true) }
        minus.pressable(scale = 0.85f); plus.pressable(scale = 0.85f)
        // quantity is already 0, so changed is false and no onChange fires during construction;
        // the call only paints the buttons.
        setQuantity(0)
    }

    private fun layoutParts() {
        val btn = dpi(if (compact) 28 else 34)
        val padv = dpi(if (compact) 3 else 4)
        setPadding(padv, padv, padv, padv)
        for (b in listOf(minus, plus)) {
            // Fresh LayoutParams on each call mean that toggling compact replaces the sizes rather
            // than stacking margins.
            b.layoutParams = LayoutParams(btn, btn)
            val pad = dpi(if (compact) 7 else 8)
            b.setPadding(pad, pad, pad, pad)
        }
        value.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = dpi(if (compact) 4 else 10); marginEnd = dpi(if (compact) 4 else 10)
        }
        value.minWidth = dpi(if (compact) 22 else 28)
        value.style(if (compact) 15f else 17f, Fonts.semibold(context), col(context, R.color.label))
    }

    fun setQuantity(q: Int, notify: Boolean = false) {
        // Computed before quantity is overwritten.
        val changed = q != quantity
        quantity = q; value.text = "$q"
        // Example: with minimum 0 and q 0, minus gets the brand_soft fill and a half-alpha brand
        // tint.
        val canMinus = q > minimum
        minus.background = oval(context, col(context, if (canMinus) R.color.brand else R.color.brand_soft))
        minus.imageTintList = android.content.res.ColorStateList.valueOf(
            if (canMinus) col(context, R.color.on_brand) else col(context, R.color.brand).withAlpha(0.5f))
        plus.background = oval(context, col(context, R.color.brand))
        plus.imageTintList = android.content.res.ColorStateList.valueOf(col(context, R.color.on_brand))
        // Programmatic updates stay silent; only a real change with notify set animates the value
        // and calls onChange.
        if (changed && notify) {
            value.translationY = -dp(6); value.alpha = 0.3f
            value.animate().translationY(0f).alpha(1f).setDuration(180).start()
            onChange?.invoke(q)
        }
    }
}
