package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lorraren.app.R

/**
 * Translucent circular icon button: a glass disc with an icon glyph, a soft
 * stroke, a press animation, and an optional numeric [setBadge].
 */
class GlassIconButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val circle = FrameLayout(context)
    val iconView = ImageView(context)
    private val badge = TextView(context)
    private var sizePx = context.dpi(40)

    init {
        // Clipping is off so the badge, offset 6dp past the top and end edges, can draw outside
        // the button's bounds.
        clipChildren = false
        clipToPadding = false

        context.obtainStyledAttributes(attrs, R.styleable.GlassIconButton).apply {
            // The size is read first because the disc and glyph sizes both derive from it.
            sizePx = getDimensionPixelSize(R.styleable.GlassIconButton_gib_size, context.dpi(40))
            val icon = getResourceId(R.styleable.GlassIconButton_gib_icon, 0)
            val tint = getColor(R.styleable.GlassIconButton_gib_iconTint, context.col(R.color.label))
            // hasValue separates "no fill given" from an explicit fill of 0, which a getColor
            // default could not.
            val fill = if (hasValue(R.styleable.GlassIconButton_gib_fill))
                getColor(R.styleable.GlassIconButton_gib_fill, 0) else null
            // Only local copies are used after recycle.
            recycle()
            // The disc: a custom fill, or the translucent glass fill with a soft stroke.
            circle.background = if (fill != null) context.oval(fill)
            else context.oval(context.col(R.color.glass), context.col(R.color.glass_stroke))
            circle.elevation = dp(2)
            addView(circle, LayoutParams(sizePx, sizePx, Gravity.CENTER))

            iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iconView.imageTintList = ColorStateList.valueOf(tint)
            // 0 means no icon attribute was given; the image stays empty until setIcon.
            if (icon != 0) iconView.setImageResource(icon)
            // The glyph is half the disc: a 40dp disc gives a 20dp icon.
            val glyph = (sizePx * 0.50f).toInt()
            circle.addView(iconView, LayoutParams(glyph, glyph, Gravity.CENTER))
        }

        // Numeric badge, hidden until a positive count is set.
        badge.style(11f, Fonts.bold(context), android.graphics.Color.WHITE)
        badge.gravity = Gravity.CENTER
        badge.minWidth = dpi(18); badge.minHeight = dpi(18)
        badge.setPadding(dpi(5), 0, dpi(5), 0)
        badge.background = context.capsule(
            context.col(R.color.danger), context.col(R.color.system_background)
        ).apply { setStroke(dpi(2), context.col(R.color.system_background)) }
        badge.elevation = dp(4)
        badge.visibility = View.GONE
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, dpi(18), Gravity.TOP or Gravity.END).apply {
            topMargin = -dpi(6); marginEnd = -dpi(6)
        })

        isClickable = true
        isFocusable = true
        pressable(0.90f)
        // Keep any contentDescription set from XML; otherwise default to empty.
        contentDescription = contentDescription ?: ""
    }

    fun setIcon(@DrawableRes res: Int) = iconView.setImageResource(res)

    /** Show a numeric badge (>99 → "99+"); 0 hides it. */
    fun setBadge(count: Int) {
        val show = count > 0
        // The text is updated even when hiding; for example, 150 shows "99+".
        badge.text = if (count > 99) "99+" else "$count"
        // popIn runs only on the hidden-to-visible change, so updating an already visible count
        // does not animate again.
        if (show && badge.visibility != VISIBLE) {
            badge.visibility = VISIBLE
            badge.popIn()
        } else if (!show) badge.visibility = GONE
    }

    /** Haptic tap on every click, before the caller's listener. */
    override fun setOnClickListener(l: OnClickListener?) {
        // Even l = null installs a listener, so the view keeps giving the haptic tap.
        super.setOnClickListener { v -> Haptics.tap(v); l?.onClick(v) }
    }
}
