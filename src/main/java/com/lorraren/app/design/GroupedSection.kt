/*
 * Builds a grouped settings block from plain Android views: root gets an optional header label,
 * the card and an optional footer label, all added once in init, so every later row lands inside
 * the card between them. The row builders item, toggle and value each assemble a horizontal
 * LinearLayout and pass it to addRow, the single place that inserts separators, wires taps and
 * counts rows. The rows counter is the only changing state and decides whether a hairline goes
 * before a new row. Callers must attach root themselves; the class never adds it to a parent.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import com.lorraren.app.R

/**
 * Grouped-inset section: an optional uppercase header, a rounded card on the surface colour holding
 * rows separated by inset hairlines, and an optional footer.
 */
class GroupedSection(
    private val context: Context,
    header: String? = null,
    footer: String? = null,
) {
    val root: LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val card = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // clipToOutline clips child drawing, such as row ripples, to the outline of this rounded
        // background so highlights do not show square corners.
        background = rounded(context, col(context, R.color.surface), 12)
        clipToOutline = true
    }
    /**
     * Counts rows added through addRow only; separators are not counted.
     */
    private var rows = 0

    init {
        header?.let {
            root.addView(TextView(context).apply {
                // Only the header is uppercased; the footer keeps the caller's casing.
                text = it.uppercase()
                style(13f, Fonts.regular(context), col(context, R.color.secondary_label))
                // The bottom padding of 7 sets the gap between header and card, mirrored by the
                // footer's top padding.
                setPadding(dpi(context, 16), 0, dpi(context, 16), dpi(context, 7))
            })
        }
        root.addView(card)
        footer?.let {
            root.addView(TextView(context).apply {
                text = it
                style(13f, Fonts.regular(context), col(context, R.color.secondary_label))
                setPadding(dpi(context, 16), dpi(context, 7), dpi(context, 16), 0)
            })
        }
    }

    /** Adds a row; a hairline separates it from the previous row. [onClick] makes it tappable. */
    fun addRow(view: View, insetDp: Int = 16, onClick: (() -> Unit)? = null): View {
        // The first row gets no separator, so three rows give the children row, separator, row,
        // separator, row, with no line above the first or below the last.
        if (rows > 0) {
            val sep = View(context).apply { setBackgroundColor(col(context, R.color.separator)) }
            // Height is a raw 1 pixel rather than a dpi value, keeping it a hairline at any
            // density; marginStart indents it from the card's leading edge.
            card.addView(sep, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1).apply {
                marginStart = dpi(context, insetDp)
            })
        }
        onClick?.let { click ->
            view.isClickable = true
            // The ripple has no content layer, so the card surface still shows at rest; the white
            // ColorDrawable only acts as a mask that bounds the ripple to the whole row. Any
            // background the view already had is replaced.
            view.background = RippleDrawable(ColorStateList.valueOf(col(context, R.color.fill)), null,
                ColorDrawable(Color.WHITE))
            view.setOnClickListener { click() }
        }
        card.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))
        // Incremented after adding, so the check at the top of the next call sees this row.
        rows++
        return view
    }

    /** A navigation/action row: optional coloured icon tile, title, trailing value, optional badge, optional chevron. */
    fun item(
        icon: Int?,
        iconColor: Int,
        title: String,
        trailing: String? = null,
        badge: Int = 0,
        titleColor: Int = col(context, R.color.label),
        chevron: Boolean = true,
        onClick: () -> Unit,
    ): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dpi(context, 50)
            setPadding(dpi(context, 16), dpi(context, 8), dpi(context, 16), dpi(context, 8))
        }
        icon?.let {
            row.addView(ImageView(context).apply {
                setImageResource(it); imageTintList = ColorStateList.valueOf(Color.WHITE)
                background = rounded(context, iconColor, 8)
                setPadding(dpi(context, 6), dpi(context, 6), dpi(context, 6), dpi(context, 6))
            }, LinearLayout.LayoutParams(dpi(context, 30), dpi(context, 30)).apply { marginEnd = dpi(context, 14) })
        }
        row.addView(TextView(context).apply {
            // Zero width with weight 1 lets the title take all free space, pushing badge, trailing
            // text and chevron to the end.
            text = title; style(17f, Fonts.regular(context), titleColor, -0.2f)
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        // A badge of zero or less adds nothing.
        if (badge > 0) row.addView(context.countBadge(badge),
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpi(context, 20)).apply {
                marginEnd = dpi(context, 6)
            })
        trailing?.let {
            row.addView(TextView(context).apply {
                text = it; style(15f, Fonts.regular(context), col(context, R.color.secondary_label))
            })
        }
        if (chevron) {
            row.addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_chevron_right)
                imageTintList = ColorStateList.valueOf(col(context, R.color.tertiary_label))
            }, LinearLayout.LayoutParams(dpi(context, 18), dpi(context, 18)).apply {
                marginStart = dpi(context, 4)
            })
        }
        // With an icon the separator starts at 60, the row's 16 padding plus the 30 tile plus its
        // 14 margin, so the line aligns under the title; without one it aligns with the 16
        // padding.
        return addRow(row, insetDp = if (icon != null) 60 else 16, onClick = onClick)
    }

    /** A toggle row; [onChange] fires when the switch flips. */
    fun toggle(title: String, checked: Boolean, onChange: (Boolean) -> Unit): MaterialSwitch {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dpi(context, 50)
            setPadding(dpi(context, 16), dpi(context, 4), dpi(context, 12), dpi(context, 4))
        }
        row.addView(TextView(context).apply {
            text = title; style(17f, Fonts.regular(context), col(context, R.color.label), -0.2f)
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        // isChecked is set before the listener is attached, so the initial state triggers neither
        // onChange nor haptics.
        val sw = MaterialSwitch(context).apply { isChecked = checked }
        // Also fires when a caller later changes isChecked on the returned switch, not only on
        // user taps.
        sw.setOnCheckedChangeListener { v, on -> Haptics.selection(v); onChange(on) }
        row.addView(sw)
        // No onClick is passed, so the row itself is not tappable; only the switch responds.
        addRow(row)
        return sw
    }

    /** A static key/value row (read-only info). */
    fun value(title: String, value: String) {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dpi(context, 50)
            setPadding(dpi(context, 16), dpi(context, 8), dpi(context, 16), dpi(context, 8))
        }
        row.addView(TextView(context).apply {
            text = title; style(17f, Fonts.regular(context), col(context, R.color.label), -0.2f)
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        // This text has no weight, so it sits at the end after the weighted title.
        row.addView(TextView(context).apply {
            text = value; style(17f, Fonts.regular(context), col(context, R.color.secondary_label), -0.2f)
        })
        addRow(row)
    }
}
