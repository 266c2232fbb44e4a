package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.catalog.CatalogFragment
import com.lorraren.app.features.catalog.CategoryProductsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 9: the catalogue pages through all products, a pill filters them, and a category screen lists its own. */
class ShopCatalogTest : AppTest() {

    @Test
    fun catalogueFiltersPagesAndOpensCategory() {
        launchSignedIn()
        click("Catalogue")
        waitUntil { current() is CatalogFragment }
        val list = screen<CatalogFragment>().b.list
        waitUntil { list.grid.adapter?.itemCount == 20 && findText("Riz parfume long grain") != null }

        requestsTo("/api/market/products")
        // The next page comes when the end of the grid scrolls into reach.
        val scroll = screen<CatalogFragment>().b.scroll
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitUntil { list.grid.adapter?.itemCount == 32 }
        val pages = requestsTo("/api/market/products")
        assertEquals(listOf("20"), pages.map { it.queryParameter("page[offset]") })
        assertTrue(pages.all { it.queryParameter("q") == null })

        click("Riz")
        waitUntil { list.grid.adapter?.itemCount == 3 && findText("Huile de palme") == null }
        click("Voir le rayon")
        waitUntil { current() is CategoryProductsFragment && findText("3 produits") != null }
        assertNotNull(findText("Riz basmati 5 kg"))
    }
}
