package com.lorraren.app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible

import com.google.android.material.button.MaterialButton
import com.lorraren.app.R
import com.lorraren.app.databinding.FragmentPageBinding
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.styleAsPrimary
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.nav.pop

/**
 * Shared scaffold for screens: a top bar with a title, a scrollable content column with
 * adaptive bottom insets, and an optional bottom action bar. Screens fill [content]; this
 * keeps the spacing and inset logic in one place.
 */
abstract class PageFragment : BaseFragment<FragmentPageBinding>(FragmentPageBinding::inflate) {

    /** Title shown in the top bar. */
    protected abstract val title: String

    /** Root screens show a root top bar instead of a Back action. */
    protected open fun isRoot(): Boolean = false

    /** Whether the page uses the canvas color instead of the background color. */
    protected open val canvas: Boolean = true

    /** Build the screen body into [content]. */
    abstract fun buildPage(savedInstanceState: Bundle?)

    protected val content: LinearLayout get() = b.content

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        // Root and top bar share one color so the bar blends into the page.
        val bg = col(ctx, if (canvas) R.color.canvas else R.color.background)
        b.root.setBackgroundColor(bg)
        b.topBar.setBarColor(bg)
        b.topBar.setTitle(title)

        if (isRoot()) b.topBar.asRoot() else b.topBar.onBack { pop() }

        // Non-root screens let the top bar follow the scroll position.
        if (!isRoot()) b.topBar.follow(b.scroll)

        // The column clears the top bar; the bottom bar takes its own space.
        b.content.padTopInset()
        // Runs on every inset pass and sets the padding outright, so repeated passes never stack.
        // Content ends at nav + 96 + 90 dp on a root screen with the bar shown, and at nav + 24 dp
        // on a plain screen without it.
        ViewCompat.setOnApplyWindowInsetsListener(b.bottom) { v, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, nav + dpi(ctx, 8))
            // Keep scrollable content clear of the bottom bar above the nav inset.
            b.content.setPadding(
                b.content.paddingLeft,
                b.content.paddingTop,
                b.content.paddingRight,
                nav + (if (isRoot()) dpi(ctx, MainFragment.TAB_BAR_SPACE_DP) else 0) + dpi(ctx, if (b.bottom.isVisible) 90 else 24)
            )
            insets
        }

        b.refresh.setColorSchemeColors(col(ctx, R.color.brand))
        buildPage(savedInstanceState)
    }

    /** Append a block into the scrollable column with consistent spacing. */
    protected fun add(v: View, topDp: Int = 18, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): View =
        v.also {
            // childCount is read before the view is added, so it counts only earlier blocks.
            b.content.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).apply {
                // No leading margin on the first block.
                if (b.content.childCount > 0) topMargin = dpi(requireContext(), topDp)
            })
        }

    /** Puts a full-width primary button in the bottom bar and shows it. */
    protected fun bottomButton(text: String, onClick: (MaterialButton) -> Unit): MaterialButton {
        val ctx = requireContext()
        val btn = MaterialButton(ctx).apply {
            styleAsPrimary(this)
            this.text = text
            setOnClickListener { onClick(this) }
        }
        // Calling this again replaces the earlier button, so the bar holds one.
        b.bottom.removeAllViews()
        b.bottom.addView(
            btn,
            android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpi(ctx, 54)
            )
        )
        b.bottom.isVisible = true
        // Reruns the listener above so the content padding grows from 24 to 90 dp now that the bar
        // is visible.
        ViewCompat.requestApplyInsets(b.bottom)
        return btn
    }

    /** Enables pull-to-refresh; the indicator stops once [action] completes. */
    protected fun enableRefresh(action: suspend () -> Unit) {
        b.refresh.isEnabled = true
        b.refresh.setOnRefreshListener {
            launch {
                action()
                // The view may be gone by the time action finishes, so the indicator is reset only
                // while one exists.
                if (hasView) b.refresh.isRefreshing = false
            }
        }
    }
}
