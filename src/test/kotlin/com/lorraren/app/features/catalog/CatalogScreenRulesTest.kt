package com.lorraren.app.features.catalog

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorraren.app.AppTest
import com.lorraren.app.core.utils.Format
import com.lorraren.app.features.clickIn
import com.lorraren.app.features.home.HomeFragment
import com.lorraren.app.features.orders.seedOrder
import com.lorraren.app.features.seedShop
import com.lorraren.app.features.withText
import com.lorraren.app.nav.push
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.concurrent.ConcurrentHashMap

class CatalogScreenRulesTest : AppTest() {

    private fun variant(id: String, type: String, modifier: Double, stock: Int, isDefault: Boolean = false) =
        ProductVariant(id, type, id, null, null, modifier, stock, isDefault)

    /** An id the stand-in doesn't know, so the screen keeps this copy. */
    private fun product(stock: Int, available: Boolean, variants: List<VariantGroup> = emptyList()) =
        Product("x$stock", "Savon test", "", null, "", 1000.0, null, "", "piece", stock, available,
            false, false, false, 0.0, null, variants, emptyList())

    @Test
    fun detailSumsModifiersOfDefaultChoicesAndRefusesWhatIsOut() {
        launchSignedIn()
        waitUntil { current() is HomeFragment }
        screen<HomeFragment>().push(ProductDetailFragment.create(product(4, true, listOf(
            VariantGroup("size", listOf(variant("S", "size", -100.0, 5), variant("M", "size", 200.0, 3, true), variant("L", "size", 500.0, 0))),
            VariantGroup("color", listOf(variant("Rouge", "color", -50.0, 9), variant("Bleu", "color", 0.0, 9))),
        ))))
        waitUntil { current() is ProductDetailFragment }
        val d = screen<ProductDetailFragment>()
        // Default M (+200) and, with no default, the first colour (-50).
        assertEquals(Format.fcfa(1150.0), d.b.price.text.toString())
        assertEquals("Stock faible · 4", d.b.stock.text.toString())
        assertNotNull(d.b.variants.withText("+" + Format.fcfa(500.0)))
        assertNotNull(d.b.variants.withText(Format.fcfa(-100.0)))

        clickIn(d.b.variants, "L")
        assertEquals(Format.fcfa(1150.0), d.b.price.text.toString())
        clickIn(d.b.variants, "S")
        assertEquals(Format.fcfa(850.0), d.b.price.text.toString())
        click(d.b.minus)
        assertEquals("1 piece", d.b.qtyLabel.text.toString())
        assertEquals("Ajouter  ·  " + Format.fcfa(850.0), d.b.add.text.toString())

        // Not available wins over a stock count.
        d.push(ProductDetailFragment.create(product(12, false)))
        waitUntil { current().let { it is ProductDetailFragment && it !== d } }
        val out = screen<ProductDetailFragment>()
        assertEquals("Rupture", out.b.stock.text.toString())
        assertFalse(out.b.add.isEnabled)
    }

    @Test
    fun homeKeepsLastDataWhenLoadersFailAndTakesEmptyAnswers() {
        launchSignedIn { email -> seedShop(email); seedOrder(email, "PREPARING") }
        waitUntil { current() is HomeFragment && findText("Riz parfume long grain") != null && findText("Boutique Akwa") != null }
        val home = screen<HomeFragment>()

        var body: String? = null
        val seen = ConcurrentHashMap.newKeySet<String>()
        val api = MockWebServer().apply { dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath.also { seen += it }
                // Tracker sends succeed: nothing is left to resend in later tests.
                if (path.endsWith("/tracking/logs")) return MockResponse().setBody("{}")
                return body?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
            }
        } }
        api.start()
        val loaders = listOf("/api/market/categories", "/api/market/products", "/api/shops", "/api/market/deliveries")
        fun pull() {
            seen.clear()
            val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (f.get(home.b.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitUntil { seen.containsAll(loaders) }
            repeat(10) { idle(50); Thread.sleep(20) }
        }
        try {
            System.setProperty("lorraren.apiBaseUrl", api.url("/api").toString())
            pull()
            assertNotNull(findText("Riz parfume long grain"))
            assertNotNull(findText("Boutique Akwa"))
            assertEquals(View.VISIBLE, home.b.activeOrder.visibility)
            assertNull(findText("Connexion impossible"))

            body = """{"data":[]}"""
            pull()
            waitUntil { findText("Riz parfume long grain") == null }
            assertEquals(View.GONE, home.b.popularSection.visibility)
            assertEquals(View.GONE, home.b.activeOrder.visibility)
            assertNotNull(findText("Ajouter une boutique"))
            assertNull(findText("Connexion impossible"))
        } finally {
            System.setProperty("lorraren.apiBaseUrl", server.apiBaseUrl)
            api.shutdown()
        }
    }
}
