/*
 * Hosts the main screen as five tab stacks, each a StackHostFragment held in the child fragment
 * manager under its tab's name, with only the selected tab's container visible. onBind creates or
 * reuses the hosts and wires the tab bar, cart badge, realtime connection and an order-update
 * listener. select, open and handleBack all route navigation through the selected host. A depth
 * change in the selected host calls updateTabBar, which hides the bar while an inner screen is
 * pushed. The companion's weak current reference is set in onBind and cleared in onDestroyView.
 */
package com.lorraren.app.features.main

import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.databinding.FragmentMainBinding
import com.lorraren.app.design.TabBarView
import com.lorraren.app.features.cart.CartFragment
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.catalog.CatalogFragment
import com.lorraren.app.features.home.HomeFragment
import com.lorraren.app.features.notifications.NotificationStore
import com.lorraren.app.features.orders.OrderDetailFragment
import com.lorraren.app.features.orders.OrderRepository
import com.lorraren.app.features.orders.OrdersFragment
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.nav.BackHandling
import com.lorraren.app.nav.StackHostFragment
import java.lang.ref.WeakReference
import java.util.UUID

/** Root shell: a tab bar over five independent navigation stacks. */
class MainFragment : BaseFragment<FragmentMainBinding>(FragmentMainBinding::inflate), BackHandling {
    /**
     * Id returned by RealtimeService.on. Non-null means the listener is registered, which blocks a
     * second registration and is what onDestroyView unregisters.
     */
    private var arrivalListener: UUID? = null

    /**
     * Filled in onBind. A missing entry makes select, open, handleBack and updateTabBar quietly do
     * nothing through the safe calls.
     */
    private val hosts = mutableMapOf<Tab, StackHostFragment>()
    private var selected = Tab.HOME

    override fun onBind(savedInstanceState: Bundle?) {
        current = WeakReference(this)

        // Reuse hosts already attached to the child fragment manager, otherwise create and attach them.
        val roots = mapOf(
            Tab.HOME to (R.id.tab_home to HomeFragment::class.java),
            Tab.CATALOG to (R.id.tab_catalog to CatalogFragment::class.java),
            Tab.CART to (R.id.tab_cart to CartFragment::class.java),
            Tab.ORDERS to (R.id.tab_orders to OrdersFragment::class.java),
            Tab.ACCOUNT to (R.id.tab_account to AccountFragment::class.java),
        )
        // The tab name doubles as the fragment tag, so a host restored by the fragment manager is
        // found and reused instead of being added twice.
        for ((tab, spec) in roots) {
            val existing = childFragmentManager.findFragmentByTag(tab.name) as? StackHostFragment
            // commitNow attaches the new host before the loop goes on, so a later
            // findFragmentByTag for that tag finds it.
            val host = existing ?: StackHostFragment.create(spec.second).also { added ->
                childFragmentManager.beginTransaction()
                    .add(spec.first, added, tab.name)
                    .commitNow()
            }
            // Depth changes in a background stack are ignored here; select calls updateTabBar when
            // that tab is shown.
            host.onDepthChanged = { if (tab == selected) updateTabBar() }
            hosts[tab] = host
        }

        b.tabBar.setItems(
            listOf(
                TabBarView.Item("Accueil", R.drawable.ic_home_outline, R.drawable.ic_home),
                TabBarView.Item("Catalogue", R.drawable.ic_grid_outline, R.drawable.ic_grid),
                TabBarView.Item("Panier", R.drawable.ic_bag_outline, R.drawable.ic_bag),
                TabBarView.Item("Commandes", R.drawable.ic_box_outline, R.drawable.ic_box),
                TabBarView.Item("Compte", R.drawable.ic_account_outline, R.drawable.ic_account),
            ),
        )
        // The item index maps to Tab.entries by position, so the item list, the container list in
        // select and the badge ordinal must all follow the Tab declaration order.
        b.tabBar.onSelect = { select(Tab.entries[it]) }
        ViewCompat.setOnApplyWindowInsetsListener(b.tabBar) { view, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Margin is half the spacing dimen plus the navigation bar inset; spacing 16px with a
            // 48px bar gives 56px. The insets are passed on unconsumed.
            params.bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing) / 2 + nav.bottom
            view.requestLayout()
            insets
        }

        // The badge is recomputed from CartStore.totalQuantity on each emission, not from the
        // emitted value.
        CartStore.items.collectOnView { b.tabBar.setBadge(Tab.CART.ordinal, CartStore.totalQuantity) }
        RealtimeService.connect()
        launch { NotificationStore.refreshUnread() }
        listenDriverArrival()
    }

    /** When an order switches to DELIVERING, chime and ask the customer to confirm reception in the app. */
    private fun listenDriverArrival() {
        // Keeps a repeated onBind without onDestroyView from adding a second listener.
        if (arrivalListener != null) return
        arrivalListener = RealtimeService.on("order_update") { payload ->
            if (payload["status"].stringValue.uppercase() != "DELIVERING") return@on
            // requireContext and b need a live view, so updates that arrive after the view is gone
            // are dropped.
            if (!hasView) return@on
            val orderId = payload["orderId"].stringValue
            val ctx = requireContext()
            // Audible chime using a stock system sound, stopped after a few seconds.
            runCatching {
                // Any failure while fetching or playing the ringtone is swallowed, and the dialog
                // is still shown. The sound is stopped 3500 ms later by a post on the root view.
                RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    ?.let { it.play(); b.root.postDelayed({ it.stop() }, 3500) }
            }
            MaterialAlertDialogBuilder(ctx)
                .setTitle("Votre livreur est sur place")
                .setMessage("Receptionnez la commande puis confirmez la reception dans l'application.")
                .setNegativeButton("Plus tard", null)
                .setPositiveButton("Voir la commande") { _, _ ->
                    launch {
                        // If the fetch throws or returns null, nothing is opened.
                        val order = runCatching { OrderRepository.order(orderId) }.getOrNull() ?: return@launch
                        open(OrderDetailFragment.create(order), Tab.ORDERS)
                    }
                }
                .show()
        }
    }

    fun select(tab: Tab) {
        // Tapping the tab that is already selected returns its stack to the root instead of
        // switching.
        if (tab == selected) {
            hosts[tab]?.popToRoot()
            return
        }
        selected = tab
        b.tabBar.select(tab.ordinal)
        // The containers are listed in Tab order and compared by ordinal.
        listOf(b.tabHome, b.tabCatalog, b.tabCart, b.tabOrders, b.tabAccount).forEachIndexed { i, v ->
            v.visibility = if (i == tab.ordinal) View.VISIBLE else View.GONE
        }
        // The tab's top screen is shown again, as a held fragment is by onHiddenChanged.
        (hosts[tab]?.top as? BaseFragment<*>)?.onReappear()
        updateTabBar()
    }

    fun open(fragment: Fragment, tab: Tab? = null) {
        // With no tab given, the fragment goes onto the currently selected stack.
        if (tab != null && tab != selected) select(tab)
        hosts[selected]?.push(fragment)
    }

    // The tab bar gives way while an inner screen is pushed.
    private fun updateTabBar() {
        if (!hasView) return
        // Depth 0 means only the root screen is shown.
        val depth = hosts[selected]?.depth ?: 0
        val pushed = depth > 0
        val bar = b.tabBar
        when {
            // Moving the bar down 1.6 times its height takes it off-screen. It becomes GONE only
            // when the animation ends.
            pushed && bar.visibility == View.VISIBLE -> bar.animate().translationY(bar.height * 1.6f)
                .alpha(0f).setDuration(220).withEndAction { bar.visibility = View.GONE }.start()
            // A bar still fading out (alpha below 1) is brought back too; that cancels its hide.
            !pushed && (bar.visibility != View.VISIBLE || bar.alpha < 1f) -> {
                bar.visibility = View.VISIBLE
                bar.animate().translationY(0f).alpha(1f).setDuration(260).start()
            }
        }
    }

    /**
     * Back first pops the current stack, then falls back to HOME. On HOME's root it returns false
     * so the caller handles back.
     */
    override fun handleBack(): Boolean {
        if (hosts[selected]?.pop() == true) return true
        if (selected != Tab.HOME) {
            select(Tab.HOME)
            return true
        }
        return false
    }

    override fun onDestroyView() {
        arrivalListener?.let { RealtimeService.off("order_update", it) }
        arrivalListener = null
        // The identity check keeps an older instance being destroyed from clearing a newer
        // instance's reference.
        if (current?.get() === this) current = null
        super.onDestroyView()
    }

    companion object {
        var current: WeakReference<MainFragment>? = null
            private set
        const val TAB_BAR_SPACE_DP = 96
    }
}
