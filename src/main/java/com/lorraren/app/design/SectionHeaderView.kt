/*
 * Builds a header row with a title-and-subtitle column on the start side and an action TextView at
 * the end. Init fills it from the sh_ XML attributes, and set later replaces the texts, hides an
 * empty subtitle or action, and can wire a click callback to the action.
 */
package com.lorraren.app.design

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/** "Title" (with optional subtitle) on the start, action link on the end. */
class SectionHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val title = TextView(context)
    val subtitle = TextView(context)
    val action = TextView(context)

    init {
        orientation = HORIZONTAL
        // Bottom gravity lines the action up with the bottom of the taller title column.
        gravity = Gravity.BOTTOM

        val column = LinearLayout(context).apply { orientation = VERTICAL }
        title.style(20f, Fonts.bold(context), col(context, R.color.label), -0.5f)
        subtitle.style(13f, Fonts.regular(context), col(context, R.color.secondary_label))
        column.addView(title)
        column.addView(subtitle, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dpi(dp = 2)
        })
        // Zero width with weight 1 lets the column take all leftover width, which pushes the
        // action to the end.
        addView(column, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        action.style(15f, Fonts.semibold(context), col(context, R.color.brand), -0.1f)
        action.setPadding(dpi(dp = 8), dpi(dp = 6), 0, dpi(dp = 2))
        addView(action)

        // A missing sh_title becomes an empty string because set needs a non-null title, and no
        // callback is passed, so XML alone never wires a click.
        context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderView).apply {
            set(
                getString(R.styleable.SectionHeaderView_sh_title) ?: "",
                getString(R.styleable.SectionHeaderView_sh_subtitle),
                getString(R.styleable.SectionHeaderView_sh_action)
            )
            recycle()
        }
    }

    fun set(t: String, sub: String? = null, act: String? = null, onAction: (() -> Unit)? = null) {
        title.text = t
        subtitle.text = sub
        subtitle.visible(!sub.isNullOrEmpty())
        action.text = act
        action.visible(!act.isNullOrEmpty())
        // A null onAction leaves any earlier listener in place rather than clearing it.
        onAction?.let { callback -> action.setOnClickListener { callback() } }
    }
}
