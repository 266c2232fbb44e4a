package com.lorraren.app.features.catalog

import android.view.View
import androidx.core.widget.NestedScrollView
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.ViewProductListBinding
import com.lorraren.app.design.dpi
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.nav.push
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

/**
 * Drives a paged product grid: loads pages of [pageSize] while
 * scrolling, filters by category and query, and shows an empty or
 * retry state when nothing could be shown.
 */
class ProductListController(
    private val host: BaseFragment<*>,
    private val v: ViewProductListBinding,
    categoryId: String? = null,
    /** Empty-state copy for this grid. */
    private val emptyTitle: String = "Aucun produit",
    private val emptyMessage: String = "Revenez bientot, le stock est mis a jour chaque jour.",
) {
    var categoryId: String? = categoryId
        private set
    var query: String = ""
    var products: List<Product> = emptyList()
        private set
    /** True once a page returned fewer than requested — no more to load. */
    var reachedEnd = false
        private set
    /** Invoked after the list is rendered or extended. */
    var onChange: (() -> Unit)? = null

    private val pageSize = 20
    private val adapter = ProductAdapter(onOpen = {
        host.push(ProductDetailFragment.create(it))
    })
    private var job: Job? = null
    private var moreJob: Job? = null

    /** Last loaded products and end flag per category, restored when
     *  that category is selected again. */
    private val cache = HashMap<String?, Pair<List<Product>, Boolean>>()

    private var loadingMore = false

    init {
        v.grid.asProductGrid(adapter)
        // Refresh the cart state shown on the cards whenever the cart changes.
        with(host) { CartStore.items.collectOnView { adapter.refreshCart() } }
    }

    fun attach(scroll: NestedScrollView) {
        scroll.setOnScrollChangeListener { s: NestedScrollView, _, scrollY, _, _ ->
            val child = s.getChildAt(0) ?: return@setOnScrollChangeListener
            // Loads the next page once the visible bottom is within 600dp of the content's end, so
            // rows arrive before the user reaches the last card.
            if (s.height + scrollY >= child.height - s.context.dpi(600)) loadMore()
        }
    }

    /** Switches to another category: the current list is remembered,
     *  a remembered list for [id] is shown at once, otherwise it is
     *  loaded from scratch. */
    fun select(id: String?) {
        if (id == categoryId) return
        // The outgoing list is stored under the old id before switching; null is a valid key for
        // the uncategorised grid.
        cache[categoryId] = products to reachedEnd
        categoryId = id
        // A snapshot taken before its first page arrived holds nothing to show, so it loads again.
        cache[id]?.takeIf { (cached, full) -> cached.isNotEmpty() || full }?.let { (cached, full) ->
            // Cancel the in-flight fetches so a slow response can't
            // overwrite the restored snapshot.
            job?.cancel(); moreJob?.cancel()
            products = cached; reachedEnd = full; render(false)
        } ?: run {
            products = emptyList()
            reload()
        }
    }

    fun reload() {
        // A next page still loading belongs to the list being replaced.
        job?.cancel(); moreJob?.cancel()
        reachedEnd = false
        // Skeletons appear only when nothing is on screen, so a refresh keeps the current cards
        // visible until the new page arrives.
        if (products.isEmpty()) { adapter.skeletonCount = 6; v.empty.visibility = View.GONE }
        job = host.launch {
            try {
                products = CatalogRepository.products(categoryId = categoryId, query = query, offset = 0, limit = pageSize)
                reachedEnd = products.size < pageSize
                render(failed = false)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a superseded fetch never renders a failure state.
                throw e
            } catch (_: Exception) {
                // A failed refresh shows the retry state only when there is nothing to show; an
                // existing list stays as it was.
                render(failed = products.isEmpty())
            }
        }
    }

    private fun loadMore() {
        // Only one page loads at a time, and none before the first page has arrived.
        if (reachedEnd || loadingMore || products.isEmpty()) return
        loadingMore = true
        v.more.visibility = View.VISIBLE
        moreJob = host.launch {
            try {
                val page = CatalogRepository.products(
                    categoryId = categoryId, query = query, offset = products.size, limit = pageSize,
                )
                // Items already shown are skipped by id. For example, a page of 20 at offset 20
                // with 2 known ids adds 18.
                val known = products.mapTo(HashSet()) { it.id }
                products = products + page.filterNot { it.id in known }
                // The raw page size decides the end, so skipped duplicates do not stop paging.
                reachedEnd = page.size < pageSize
                adapter.submitList(products)
                onChange?.invoke()
            } catch (_: Exception) {
                // Non-fatal: the next scroll event retries.
            } finally {
                // This reset also runs on failure and cancellation, so later scrolls can trigger a
                // load again.
                loadingMore = false
                v.more.visibility = View.GONE
            }
        }
    }

    private fun render(failed: Boolean) {
        adapter.skeletonCount = 0
        adapter.submitList(products)
        v.empty.visibility = if (failed || products.isEmpty()) View.VISIBLE else View.GONE
        v.grid.visibility = if (v.empty.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (failed) {
            v.empty.set(R.drawable.ic_wifi_off, "Connexion impossible", "Impossible de charger les produits.",
                "Reessayer") { reload() }
        } else if (products.isEmpty()) {
            v.empty.set(R.drawable.ic_box, emptyTitle, emptyMessage)
        }
        onChange?.invoke()
    }
}
