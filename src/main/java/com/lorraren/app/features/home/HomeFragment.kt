/*
 * Builds the home screen from four remote sources: categories, products, shops and orders. On the
 * first bind it fetches all four at once and keeps the last successful results in fields. render()
 * then draws the sections from those fields, and later binds reuse them without fetching again.
 * load() turns each failed fetch into null, merges only non-null results, picks a primary shop and
 * the newest active order, and renders only if a view still exists. The session,
 * unread-notification and cart flows are collected for the view's lifetime to refresh the
 * greeting, KYC banner, bell badge and product cards.
 */
package com.lorraren.app.features.home

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.databinding.FragmentHomeBinding
import com.lorraren.app.databinding.ViewKycBannerBinding
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.pressable
import com.lorraren.app.design.setIconBadge
import com.lorraren.app.design.visible
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.catalog.Category
import com.lorraren.app.features.catalog.CatalogRepository
import com.lorraren.app.features.catalog.CategoryPillAdapter
import com.lorraren.app.features.catalog.CategoryProductsFragment
import com.lorraren.app.features.catalog.Product
import com.lorraren.app.features.catalog.ProductAdapter
import com.lorraren.app.features.catalog.ProductDetailFragment
import com.lorraren.app.features.catalog.RowSpacing
import com.lorraren.app.features.catalog.SearchFragment
import com.lorraren.app.features.catalog.asProductGrid
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.features.notifications.NotificationStore
import com.lorraren.app.features.notifications.NotificationsFragment
import com.lorraren.app.features.orders.LiveTrackingFragment
import com.lorraren.app.features.orders.Order
import com.lorraren.app.features.orders.OrderDetailFragment
import com.lorraren.app.features.orders.OrderRepository
import com.lorraren.app.features.orders.OrderStatus
import com.lorraren.app.features.shops.Shop
import com.lorraren.app.features.shops.ShopService
import com.lorraren.app.features.shops.ShopsFragment
import com.lorraren.app.nav.push
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.async

/**
 * Écran d'accueil : sections chargées en parallèle (coroutineScope), rendu skeleton au
 * premier chargement, bouton réessayer et tirer pour actualiser si le réseau lâche.
 */
class HomeFragment : BaseFragment<FragmentHomeBinding>(FragmentHomeBinding::inflate) {

    override val pageName = "home"

    /**
     * Becomes true once categories or products have loaded at least once. From then on onBind
     * renders the stored fields instead of fetching again.
     */
    private var loaded = false
    /**
     * These four fields hold the last good data. A failed fetch leaves them unchanged, so the
     * screen keeps stale content rather than going blank.
     */
    private var categories: List<Category> = emptyList()
    private var products: List<Product> = emptyList()
    private var primaryShop: Shop? = null
    private var activeOrder: Order? = null

    private val open: (Product) -> Unit = { push(ProductDetailFragment.create(it)) }
    /**
     * A pill can report a null category; that click opens nothing.
     */
    private val categoriesAdapter = CategoryPillAdapter { c -> c?.let { push(CategoryProductsFragment.create(it)) } }
    private val dealsAdapter = ProductAdapter(true, onOpen = open)
    private val newAdapter = ProductAdapter(true, onOpen = open)
    private val popularAdapter = ProductAdapter(onOpen = open)
    /**
     * Feeds the placeholder grid, fixed here at four cells.
     */
    private val skeletonAdapter = ProductAdapter(onOpen = open).apply { skeletonCount = 4 }

    override fun onBind(savedInstanceState: Bundle?) {
        with(b) {
            val ctx = requireContext()
            content.padTopInset()

            // Réserve la place de la tab bar flottante ainsi que celle du panier.
            ViewCompat.setOnApplyWindowInsetsListener(cartBar) { v, insets ->
                val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    ctx.resources.getDimensionPixelSize(R.dimen.tab_bar_height) + nav + ctx.dpi(14)
                // Bottom padding is 166dp plus the navigation-bar inset, so the last rows can
                // scroll clear of the tab bar and the cart bar.
                content.updatePadding(bottom = ctx.dpi(166) + nav)
                // Insets are returned unconsumed.
                insets
            }

            refresh.setColorSchemeColors(ctx.col(R.color.brand))
            // load() catches fetch errors itself, so the spinner is cleared after every attempt,
            // whether it succeeded or not.
            refresh.setOnRefreshListener { launch { load(); refresh.isRefreshing = false } }

            avatar.pressable(0.92f); avatar.setOnClickListener { Tabs.select(Tab.ACCOUNT) }
            shopButton.pressable(0.96f)
            shopButton.setOnClickListener { Tabs.open(ShopsFragment(), Tab.ACCOUNT) }
            bell.setOnClickListener { push(NotificationsFragment()) }

            search.background = ctx.capsule(ctx.col(R.color.card))
            search.pressable(0.98f)
            search.setOnClickListener { push(SearchFragment()) }

            cartBar.onOpen = { Tabs.select(Tab.CART) }

            activeOrder.background = ctx.panel(22)
            activeOrder.pressable(0.98f)

            dealsBolt.background = ctx.oval(ctx.col(R.color.gold))

            // Titre avec « aujourd'hui » dans la couleur de la marque.
            val title = "Que voulez-vous commander aujourd'hui ?"
            // The span range depends on this word staying in title; without it indexOf returns -1
            // and the range is invalid.
            val start = title.indexOf("aujourd'hui")
            headline.text = SpannableString(title).apply {
                setSpan(
                    ForegroundColorSpan(ctx.col(R.color.brand)), start, start + "aujourd'hui".length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            categoriesHeader.set("Rayons", act = "Voir tout") { Tabs.select(Tab.CATALOG) }
            dealsHeader.set("Bons plans", act = "Voir tout") { Tabs.select(Tab.CATALOG) }
            newHeader.set("Nouveautes", act = "Voir tout") { Tabs.select(Tab.CATALOG) }
            popularHeader.set("Populaires", act = "Voir tout") { Tabs.select(Tab.CATALOG) }

            categories.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            categories.adapter = categoriesAdapter
            categories.addItemDecoration(RowSpacing(ctx.dpi(8)))

            // Carrousels de produits snappés comme un pager.
            listOf(deals, newArrivals).forEach { rv ->
                rv.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                rv.addItemDecoration(RowSpacing(ctx.dpi(14)))
                PagerSnapHelper().attachToRecyclerView(rv)
            }
            deals.adapter = dealsAdapter
            newArrivals.adapter = newAdapter

            popular.asProductGrid(popularAdapter)
            skeletonGrid.asProductGrid(skeletonAdapter)

            // Runs on every session emission. An empty first name falls back to the greeting
            // without a name.
            UserSession.flow.collectOnView { s ->
                greeting.text = if (s.firstName.isEmpty()) "Bonjour \uD83D\uDC4B"
                else "Bonjour " + s.firstName + " \uD83D\uDC4B"
                avatar.set(s.profilePhotoUrl, s.initials, 44)
                bindKyc(s)
            }
            NotificationStore.unread.collectOnView { bell.setBadge(it) }
            // Any cart change asks the three live product adapters to refresh, so their cards
            // reflect what is in the cart; the skeleton adapter is not included.
            CartStore.items.collectOnView { for (a in listOf(dealsAdapter, newAdapter, popularAdapter)) a.refreshCart() }

            // The first bind starts a fetch. A rebuilt view after a successful load is drawn at
            // once from the cached fields.
            if (!loaded) launch { load() } else render()
        }
    }

    /**
     * Rebinds the whole banner on each session emission. The banner shows only when the session
     * cannot write. A "submitted" status picks the hourglass and pending wording; any other value,
     * including an empty one, gets the verification prompt.
     */
    private fun bindKyc(s: UserSession.State) {
        val v = ViewKycBannerBinding.bind(b.kycBanner.root)
        val ctx = requireContext()
        val show = !s.canWrite
        b.kycBanner.root.visible(show)
        val pending = s.kycStatus == "submitted"
        b.kycBanner.root.background = ctx.panel(20, ctx.col(R.color.gold_soft))
        v.icon.setImageResource(if (pending) R.drawable.ic_hourglass else R.drawable.ic_badge)
        v.icon.background = ctx.oval(ctx.col(R.color.gold_soft))
        v.title.text = if (pending) "Verification en cours" else "Verifiez votre identite"
        v.subtitle.text = if (pending) "Nous examinons vos documents." else "Requis pour passer commande."
        b.kycBanner.root.pressable(0.98f)
        b.kycBanner.root.setOnClickListener { Tabs.open(KycFragment(), Tab.ACCOUNT) }
    }

    /** Charge les 4 sections en parallèle ; une section en échec reste sur les dernières données valides. */
    private suspend fun load() {
        // coroutineScope returns only after all four asyncs finish. Each loader swallows its
        // exception into null, so one failing source does not cancel the others.
        coroutineScope {
            val cats = async { loadCats() }
            val prods = async { loadProds() }
            val shops = async { loadShops() }
            val orders = async { loadOrders() }
            val c = cats.await()
            val p = prods.await()

            // A null result keeps the previous list. An empty list replaces it.
            categories = c ?: categories
            products = p ?: products

            val shopResult = shops.await()
            // Boutique principale, sinon la première boutique du compte.
            shopResult?.let { s -> primaryShop = s.find { it.isPrimary } ?: s.firstOrNull() }
            val orderResult = orders.await()
            // N'afficher que la commande encore en cours la plus récente.
            orderResult?.let { list ->
                activeOrder = list
                    .filter { it.status.isActive }
                    .maxByOrNull { it.createdAt }
            }

            // Once true this stays true. For example, c = null with p non-null still marks the
            // screen as loaded.
            loaded = c != null || p != null || loaded
            // The view may have been destroyed while awaiting. The fields are still updated, so
            // the next onBind renders them.
            if (!hasView) return@coroutineScope
            // The error appears only when both catalogue calls failed and no products are cached.
            // A first launch offline shows it; a refresh offline with earlier products keeps the
            // stale sections instead.
            render(failed = c == null && p == null && products.isEmpty())
        }
    }

    private suspend fun loadCats(): List<Category>? = runCatching { CatalogRepository.categories() }.getOrNull()
    private suspend fun loadProds(): List<Product>? = runCatching { CatalogRepository.products() }.getOrNull()
    private suspend fun loadShops(): List<Shop>? = runCatching { ShopService.list() }.getOrNull()
    private suspend fun loadOrders(): List<Order>? = runCatching { OrderRepository.list() }.getOrNull()

    private fun render(failed: Boolean = false) {
        // Falls back to the add-a-shop prompt when no shop is known.
        b.shopLabel.text = primaryShop?.label ?: "Ajouter une boutique"
        renderActiveOrder()

        // Categories leave their placeholder state on the first render, even when the list is
        // empty.
        categoriesAdapter.skeleton = false
        categoriesAdapter.items = categories

        b.loading.visibility = View.GONE
        b.error.visibility = if (failed) View.VISIBLE else View.GONE
        if (failed) {
            b.error.set(R.drawable.ic_wifi_off, "Connexion impossible", "Verifiez votre connexion internet puis reessayez.",
                "Reessayer") {
                // The retry swaps the error for the loading view and reloads; load() renders again
                // when it finishes.
                b.error.visibility = View.GONE; b.loading.visibility = View.VISIBLE; launch { load() }
            }
        }

        // A product can appear in deals, new arrivals and popular at the same time, since popular
        // shows the whole product list.
        val deals = products.filter { it.discountPercent != null || it.isPromo }
        val news = products.filter { it.isNew }
        // Each section hides when its own list is empty or when the load failed.
        b.dealsSection.visibility = if (failed || deals.isEmpty()) View.GONE else View.VISIBLE
        b.newSection.visibility = if (failed || news.isEmpty()) View.GONE else View.VISIBLE
        b.popularSection.visibility = if (failed || products.isEmpty()) View.GONE else View.VISIBLE

        dealsAdapter.submitList(deals)
        newAdapter.submitList(news)
        popularAdapter.submitList(products)
    }

    private fun renderActiveOrder() {
        val o = activeOrder
        val show = o != null
        b.activeOrder.visibility = if (show) View.VISIBLE else View.GONE
        // With no active order there is nothing to bind beyond hiding the card.
        if (o == null) return
        val color = requireContext().col(o.status.colorRes)
        b.orderIcon.setIconBadge(o.status.icon, color)
        b.orderStatus.text = o.status.title
        b.orderNumber.text = o.number
        // The bar length is the number of timeline stages, and the filled count is step + 1. For
        // example, 5 stages at step 2 fill 3 segments.
        b.orderProgress.set(OrderStatus.TIMELINE.size, o.status.step + 1, color)
        // The listener captures the order shown at render time. Trackable statuses open live
        // tracking; all others open the order detail.
        b.activeOrder.setOnClickListener {
            if (o.status.isTrackable) push(LiveTrackingFragment.create(o)) else push(OrderDetailFragment.create(o))
        }
    }
}
