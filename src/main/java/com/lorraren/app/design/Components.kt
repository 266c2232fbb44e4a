/*
 * Extension helpers that build styled views. style applies size, typeface, color and letter
 * spacing to any TextView. countBadge and skeleton use it and the dp helpers to return ready-made
 * views.
 */
package com.lorraren.app.design

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

// Reusable component builders.

/** Apply typography in one call. */
fun TextView.style(
    sizeSp: Float,
    typeface: Typeface,
    color: Int,
    tracking: Float = 0f
) {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    this.typeface = typeface
    setTextColor(color)
    includeFontPadding = false
    // letterSpacing is measured in ems, so tracking is divided by the text size; -0.1f at 15sp
    // gives about -0.0067 em. A value of 0 skips the assignment and keeps the current spacing.
    if (tracking != 0f) letterSpacing = tracking / sizeSp
}

/** A circular notification-count badge. */
fun Context.countBadge(count: Int): TextView = TextView(this).apply {
    style(11f, Fonts.bold(context), Color.WHITE)
    this.gravity = Gravity.CENTER
    minWidth = dpi(18)
    minHeight = dpi(18)
    setPadding(dpi(5), 0, dpi(5), 0)
    background = this@countBadge.capsule(col(R.color.danger))
    // Values cap at two digits: 100 shows "99+", while 7 shows "7".
    text = if (count > 99) "99+" else count.toString()
}

/** A pulsing "skeleton" placeholder shown during loading states. */
fun Context.skeleton(widthDp: Int?, heightDp: Int, radiusDp: Int = 8): SkeletonView =
    SkeletonView(this).apply {
        radius = dp(radiusDp)
        // A null width fills the parent; the height is always a fixed dp value.
        layoutParams = LinearLayout.LayoutParams(
            if (widthDp != null) dpi(widthDp) else LinearLayout.LayoutParams.MATCH_PARENT, dpi(heightDp)
        )
    }
