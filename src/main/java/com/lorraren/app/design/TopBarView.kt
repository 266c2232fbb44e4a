package com.lorraren.app.design

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.lorraren.app.R

/**
 * Screen top bar: a back button (hidden on root screens), a centred title and a row of actions.
 * It sits over the top of the page's scroll view and takes the status bar inset as padding.
 * Following a scroll view, its fill and hairline appear once the content scrolls under it; with a
 * large title, the bar's own title shows only once that large title has gone under the bar.
 */
class TopBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var barColor = context.col(R.color.background)
    private val hairline = View(context)
    private val back = GlassIconButton(context)
    private val titleView = TextView(context)
    private val actions = LinearLayout(context)

    private var scroll: NestedScrollView? = null
    private var largeTitle: TextView? = null

    init {
        setBackgroundColor(barColor)
        hairline.setBackgroundColor(context.col(R.color.separator))
        hairline.alpha = 0f
        // A one-pixel line on the bar's bottom edge.
        addView(hairline, LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM))

        val bar = FrameLayout(context)
        back.setIcon(R.drawable.ic_back)
        back.contentDescription = "Retour"
        bar.addView(back, LayoutParams(dpi(40), dpi(40), Gravity.START or Gravity.CENTER_VERTICAL).apply {
            marginStart = dpi(12)
        })

        titleView.style(17f, Fonts.semibold(context), context.col(R.color.label), -0.2f)
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.gravity = Gravity.CENTER
        bar.addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            marginStart = dpi(64); marginEnd = dpi(64)
        })

        actions.orientation = LinearLayout.HORIZONTAL
        actions.gravity = Gravity.CENTER_VERTICAL
        bar.addView(actions, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END).apply {
            marginEnd = dpi(12)
        })
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, dpi(56)))

        // The bar grows by the status bar height so its controls sit below it.
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBarColor(color: Int) {
        barColor = color
        if (scroll == null) setBackgroundColor(color) else update()
    }

    /** A root screen has nothing to go back to. */
    fun asRoot() {
        back.visibility = GONE
    }

    fun onBack(action: () -> Unit) {
        back.visibility = VISIBLE
        back.setOnClickListener { action() }
    }

    /** The fill and hairline appear as soon as [scroll] leaves the top. */
    fun follow(scroll: NestedScrollView) {
        largeTitle = null
        titleView.alpha = 1f
        watch(scroll)
    }

    /** Like [follow]; the title shows only while [largeTitle] is hidden under the bar. */
    fun followLargeTitle(scroll: NestedScrollView, largeTitle: TextView) {
        this.largeTitle = largeTitle
        watch(scroll)
    }

    fun addTextAction(text: String, destructive: Boolean, onClick: () -> Unit): TextView =
        TextView(context).apply {
            this.text = text
            style(17f, Fonts.medium(context), context.col(if (destructive) R.color.danger else R.color.brand), -0.2f)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dpi(8), 0, dpi(4), 0)
            setOnClickListener { Haptics.tap(it); onClick() }
            actions.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }

    fun addIconAction(@DrawableRes icon: Int, onClick: () -> Unit): View =
        GlassIconButton(context).apply {
            setIcon(icon)
            setOnClickListener { onClick() }
            actions.addView(this, LinearLayout.LayoutParams(dpi(40), dpi(40)).apply {
                if (actions.childCount > 0) marginStart = dpi(8)
            })
        }

    private fun watch(scroll: NestedScrollView) {
        // Listeners are set once per scroll view; a new large title (re-rendered page) only swaps
        // the reference. The View-level scroll listener leaves NestedScrollView's own to the screens.
        if (this.scroll !== scroll) {
            this.scroll = scroll
            scroll.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ -> update() })
            scroll.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> if (this.scroll === scroll) update() }
        }
        update()
    }

    private fun update() {
        val s = scroll ?: return
        val scrolled = s.scrollY > 0
        setBackgroundColor(if (scrolled) barColor else Color.TRANSPARENT)
        hairline.alpha = if (scrolled) 1f else 0f
        val large = largeTitle ?: return
        val bar = IntArray(2).also { getLocationInWindow(it) }
        val title = IntArray(2).also { large.getLocationInWindow(it) }
        // Hidden under the bar once its bottom edge has passed the bar's bottom edge.
        val under = !large.isShown || title[1] + large.height <= bar[1] + height
        titleView.alpha = if (under) 1f else 0f
    }
}
