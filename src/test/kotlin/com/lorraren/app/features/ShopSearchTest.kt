/*
 * Checks product search. Requests recorded so far are drained, then typing a query must show the
 * matching products, and every new products request must carry that query. Submitting keeps the
 * query among the recent searches, and blank text must send no request at all.
 */
package com.lorraren.app.features

import android.view.inputmethod.EditorInfo
import com.lorraren.app.AppTest
import com.lorraren.app.features.catalog.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: a query finds its products on the stand-in and is kept among the recent searches; blank text sends nothing. */
class ShopSearchTest : AppTest() {

    @Test
    fun searchFindsProductsAndKeepsRecent() {
        launchSignedIn()
        click("Rechercher un produit")
        waitUntil { current() is SearchFragment }
        val search = screen<SearchFragment>()
        // Reading once drains the requests made so far, so later calls see only new ones.
        requestsTo("/api/market/products")

        search.b.input.setText("huile")
        waitUntil { findText("Huile d'arachide 5 L") != null }
        assertNull(findText("Riz parfume long grain"))
        assertTrue(requestsTo("/api/market/products").all { it.queryParameter("q") == "huile" })

        // The search action is what adds the query to the recent chips.
        search.b.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.b.input.setText("   ")
        // idle(1000) gives any delayed search time to fire before checking that none was sent.
        idle(1000)
        assertEquals(emptyList<Any>(), requestsTo("/api/market/products"))
        assertNotNull(findText("Recherches recentes"))
        assertNotNull(search.b.recentChips.withText("huile"))
    }
}
