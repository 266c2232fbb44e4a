/*
 * Builds a floating tab bar: a horizontal row of equal-width tab cells drawn over a pill view that
 * marks the selected tab. setItems rebuilds the cells from an Item list and then re-applies the
 * current selection once the view has run its pending layout. select recolors every cell, sizes
 * the pill to one cell's width and moves it by translationX. Taps only report their index through
 * onSelect, so the pill moves only when select is called. Badges are kept per index and shown or
 * hidden through setBadge.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.updateLayoutParams

import com.lorraren.app.R

/**
 * Floating tab bar: a glass capsule with a pill behind the selected tab that
 * slides over on selection.
 */
class TabBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * icon is shown while the tab is inactive and selectedIcon while it is active; both go to
     * setImageResource, so they are drawable resource ids.
     */
    data class Item(val title: String, val icon: Int, val selectedIcon: Int)

    private val row = LinearLayout(context)
    private val pill = View(context)
    /**
     * Each cell sits at the same index as its Item; select finds a cell's parts by position, with
     * child 0 being the icon holder (its child 0 is the ImageView) and child 1 the title.
     */
    private val cells = mutableListOf<LinearLayout>()
    /**
     * Keyed by tab index; setBadge silently ignores an index that has no entry.
     */
    private val badges = mutableMapOf<Int, TextView>()
    private var items: List<Item> = emptyList()
    /**
     * Changes only through select, and setItems keeps it, so a rebuilt bar reselects the same
     * index.
     */
    var selected: Int = 0
        private set
    var onSelect: ((Int) -> Unit)? = null

    init {
        // Lets children that sit past their parents' bounds, such as badges with negative margins,
        // still draw.
        clipChildren = false
        background = glass(context, radius = 999)
        elevation = dp(10)
        setPadding(dpi(4))

        pill.background = capsule(context, context.col(R.color.fill))
        // Added before the row so it draws beneath the cells; it has zero width until select sizes
        // it.
        addView(pill, LayoutParams(0, LayoutParams.MATCH_PARENT))

        row.orientation = LinearLayout.HORIZONTAL
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun View.setPadding(px: Int) = setPadding(px, px, px, px)

    fun setItems(list: List<Item>) {
        items = list
        row.removeAllViews()
        cells.clear()
        list.forEachIndexed { i, item ->
            val cell = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                clipChildren = false
            }
            // Icon + corner badge (badge sits on the icon's top-trailing corner).
            val holder = FrameLayout(context).apply { clipChildren = false }
            holder.addView(
                ImageView(context),
                LayoutParams(dpi(27), dpi(27), Gravity.CENTER),
            )
            val badge = context.countBadge(0).apply {
                visibility = GONE
                elevation = dp(2)
            }
            holder.addView(
                badge,
                LayoutParams(LayoutParams.WRAP_CONTENT, dpi(18), Gravity.END or Gravity.TOP)
                    .apply {
                        // Negative margins push the badge up and out past the icon holder's
                        // top-trailing corner.
                        topMargin = -dpi(6)
                        marginEnd = -dpi(12)
                    },
            )
            badges[i] = badge
            cell.addView(holder, LinearLayout.LayoutParams(dpi(30), dpi(28)))
            cell.addView(
                TextView(context).apply {
                    text = item.title
                    style(10f, Fonts.medium(context), context.col(R.color.label))
                    maxLines = 1
                },
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = dpi(2) },
            )
            cell.setOnClickListener {
                Haptics.selection(it)
                // Reports the tapped index only; the listener must call select to move the pill.
                onSelect?.invoke(i)
            }
            cell.pressable(scale = 0.92f)
            row.addView(
                cell,
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f),
            )
            cells.add(cell)
        }
        // Posted so that it runs after the pending layout, when width is known; without this the
        // pill width would come out as 0.
        post { select(selected, animate = false) }
    }

    /** Slide the pill to [index] and recolor cells. */
    fun select(index: Int, animate: Boolean = true) {
        selected = index
        cells.forEachIndexed { i, cell ->
            val active = i == index
            val color = context.col(if (active) R.color.brand else R.color.label)
            ((cell.getChildAt(0) as FrameLayout).getChildAt(0) as ImageView).apply {
                setImageResource(if (active) items[i].selectedIcon else items[i].icon)
                imageTintList = ColorStateList.valueOf(color)
            }
            (cell.getChildAt(1) as TextView).apply {
                setTextColor(color)
                typeface = if (active) Fonts.semibold(context) else Fonts.medium(context)
            }
        }
        // One cell's width inside the padding, e.g. width 408 with 4 px padding per side and 4
        // cells gives 400 / 4 = 100; the coercion prevents division by zero when there are no
        // cells.
        val w = (width - paddingLeft - paddingRight) / cells.size.coerceAtLeast(1)
        pill.updateLayoutParams { width = w }
        // The pill's layout position already starts at the left padding, so index 2 with w = 100
        // moves it to 200, which lines it up with the third cell.
        val target = (w * index).toFloat()
        if (animate) {
            pill.animate()
                .translationX(target)
                .setDuration(340)
                .setInterpolator(OvershootInterpolator(0.9f))
                .start()
        } else {
            pill.translationX = target
        }
        pill.requestLayout()
    }

    /** Show/update the count badge on tab [index]; counts of 0 or less hide it. */
    fun setBadge(index: Int, count: Int) {
        // Text is updated even for hidden badges, so a badge shows the latest count when it
        // appears.
        val badge = badges[index] ?: return
        val show = count > 0
        // Counts above 99 collapse to a fixed label, e.g. 150 shows "99+".
        badge.text = if (count > 99) "99+" else count.toString()
        // popIn runs only on the hidden-to-visible change, not on every count update.
        if (show && badge.visibility != VISIBLE) {
            badge.visibility = VISIBLE
            badge.popIn()
        }
        if (!show) badge.visibility = GONE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-sizes and repositions the pill whenever the bar's size changes, since pill width
        // depends on width.
        if (cells.isNotEmpty()) post { select(selected, animate = false) }
    }
}
