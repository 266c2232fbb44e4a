package com.lorraren.app.features.catalog

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentCatalogBinding
import com.lorraren.app.databinding.ViewProductListBinding
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.pressable
import com.lorraren.app.nav.push

/**
 * Catalog: title + search, a horizontally-scrolling category pill bar that pins under the
 * toolbar while the page scrolls, and a product list that reloads when a category is chosen.
 */
class CatalogFragment : BaseFragment<FragmentCatalogBinding>(FragmentCatalogBinding::inflate) {

    override val pageName = "catalog"

    private lateinit var list: ProductListController
    private var selected: Category? = null
    private var categories: List<Category> = emptyList()

    // Tapping a pill filters the products stacked right below.
    private val pills = CategoryPillAdapter(true) { select(it) }

    override fun onBind(savedInstanceState: Bundle?): Unit = with(b) {
        val c = requireContext()
        topBar.asRoot(); topBar.setTitle("Catalogue"); topBar.followLargeTitle(scroll, largeTitle)
        content.padTopInset()
        placeCartBar(cartBar, content, true)

        refresh.setColorSchemeColors(c.col(R.color.brand))
        // The spinner is cleared at once, not when the loads finish.
        refresh.setOnRefreshListener { loadCategories(); this@CatalogFragment.list.reload(); refresh.isRefreshing = false }

        // A pill-styled search affordance that opens the search screen.
        search.background = c.capsule(c.col(R.color.card)); search.pressable(0.98f)
        search.setOnClickListener { push(SearchFragment()) }

        // Category pill row; selecting a pill filters the list.
        pills.layoutManager = LinearLayoutManager(c, RecyclerView.HORIZONTAL, false)
        // Inside with(b), the bare `pills` is the binding's RecyclerView; the qualified one is the
        // adapter.
        pills.adapter = this@CatalogFragment.pills
        pills.addItemDecoration(RowSpacing(c.dpi(8)))

        // Pin under the toolbar once it's scrolled away.
        scroll.viewTreeObserver.addOnScrollChangedListener {
            // This listener is never removed here, so it can fire after the view is gone.
            if (!hasView) return@addOnScrollChangedListener
            val pinAt = pills.top - topBar.height
            // The pills only shift once scrolled past pinAt. With pills top 600 and bar height
            // 100, pinAt is 500; at scrollY 650 they move down 150 and stay under the bar.
            pills.translationY = (scroll.scrollY - pinAt).coerceAtLeast(0).toFloat()
        }

        openCategory.setOnClickListener { selected?.let { push(CategoryProductsFragment.create(it)) } }

        // Inside with(b), `list` means the binding's view, so the controller field needs the
        // qualified name.
        this@CatalogFragment.list = ProductListController(this@CatalogFragment, ViewProductListBinding.bind(list.root))
        this@CatalogFragment.list.attach(scroll)
        loadCategories()
        this@CatalogFragment.list.reload()
    }

    /** Filter the grid by category. Null = show everything. */
    private fun select(cat: Category?) {
        selected = cat
        pills.selectedId = cat?.id
        b.listTitle.text = cat?.name ?: "Tous les produits"
        b.openCategory.isVisible = cat != null
        list.select(cat?.id)
    }

    private fun loadCategories() {
        launch {
            // A failed fetch keeps the previous categories instead of emptying the bar; the
            // skeleton is dropped either way.
            categories = runCatching { CatalogRepository.categories() }.getOrNull() ?: categories
            pills.skeleton = false; pills.items = categories
        }
    }
}
