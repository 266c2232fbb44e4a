/*
 * Shows one category's products, with the category read from the arguments that create stores.
 * onBind wires the top bar, cart bar, hero, pull-to-refresh and a ProductListController for the
 * category's id, then starts the first load. The controller's onChange callback keeps the product
 * count label in step with what has loaded.
 */
package com.lorraren.app.features.catalog

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentCategoryBinding
import com.lorraren.app.databinding.ViewProductListBinding
import com.lorraren.app.design.col
import com.lorraren.app.design.rounded
import com.lorraren.app.nav.pop

/**
 * A single category's products: a hero with the category artwork, name and product count,
 * above a paginated product list.
 */
class CategoryProductsFragment : BaseFragment<FragmentCategoryBinding>(FragmentCategoryBinding::inflate) {

    /**
     * The bundle is re-read on every access. The !! throws if the fragment was built without
     * create's argument.
     */
    private val category: Category
        get() = BundleCompat.getParcelable(requireArguments(), ARG, Category::class.java)!!

    private lateinit var list: ProductListController

    override val pageName: String
        get() = "category_${category.id}"

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        // Read once here, so the rest of onBind uses a single copy.
        val cat = category

        b.topBar.setTitle(cat.name)
        b.topBar.onBack { pop() }
        b.topBar.follow(b.scroll)
        b.content.padTopInset()
        placeCartBar(b.cartBar, b.content, aboveTabBar = false)

        // Hero
        b.icon.loadCategoryArt(cat, col(ctx, R.color.brand))
        b.icon.background = rounded(ctx, col(ctx, R.color.card), 18)
        b.name.text = cat.name
        // This text stays until the first onChange replaces it.
        b.count.text = "Chargement…"

        b.refresh.setColorSchemeColors(col(ctx, R.color.brand))
        // The spinner is cleared right after reload is called, not when loading finishes.
        b.refresh.setOnRefreshListener { list.reload(); b.refresh.isRefreshing = false }

        list = ProductListController(
            this, ViewProductListBinding.bind(b.list.root), categoryId = cat.id,
            emptyTitle = "Rayon vide", emptyMessage = "Aucun produit dans ce rayon pour le moment.",
        )
        list.attach(b.scroll)
        // With 20 products loaded and more pages left, the label reads "20+ produits". Once
        // reachedEnd is true, it reads "20 produits".
        list.onChange = { b.count.text = "${list.products.size}${if (list.reachedEnd) "" else "+"} produits" }
        // Called after onChange is assigned, so the first load also updates the count.
        list.reload()
    }

    companion object {
        /**
         * This key is shared by create and the category getter, so the two must match.
         */
        private const val ARG = "category"
        fun create(category: Category) =
            CategoryProductsFragment().apply { arguments = bundleOf(ARG to category) }
    }
}
