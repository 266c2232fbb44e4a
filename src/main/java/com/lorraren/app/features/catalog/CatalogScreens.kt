package com.lorraren.app.features.catalog

import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.design.dpi
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs

// MARK: - Floating Cart Bar (плаваючий бар кошика над таб-баром)

/**
 * Приєднати плаваючий бар кошика [bar]: бар сідає над навбаром
 * (і над таб-баром, якщо [aboveTabBar]), а вміст [content] паддиться знизу,
 * щоб останні рядки не ховалися під баром. Натиск на бар відкриває кошик.
 */
fun BaseFragment<*>.placeCartBar(
    bar: FloatingCartBarView,
    content: ViewGroup,
    aboveTabBar: Boolean,
) {
    val ctx = requireContext()
    // This runs on every insets dispatch, so the margin and padding follow nav bar changes. The
    // cast needs the bar's parent to use margin layout params.
    ViewCompat.setOnApplyWindowInsetsListener(bar) { view, insets ->
        val navBottom = insets
            .getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Висота таб-бара (tab_bar_height) + проміжок над ним
        val tabBarH = if (aboveTabBar) {
            // The extra 6dp keeps the bar clear of the tab bar.
            ctx.resources.getDimensionPixelSize(R.dimen.tab_bar_height) + ctx.dpi(6)
        } else 0
        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            navBottom + tabBarH + ctx.dpi(8)
        // запас під баром: 100dp + таб-бар + навбар
        val pad = navBottom + tabBarH + ctx.dpi(100)
        // Only the bottom padding is replaced. With no nav bar and no tab bar, the bar margin is
        // 8dp and the content padding is 100dp.
        content.setPadding(
            content.paddingLeft, content.paddingTop, content.paddingRight, pad
        )
        insets
    }
    bar.onOpen = { Tabs.select(Tab.CART) }
}
