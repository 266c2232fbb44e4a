/*
 * Screen-level catalog checks on a launched app. They cover the product detail price built from
 * variant choices and the stock label, and the catalog grid when the category changes while pages
 * are still loading. They also cover image views rebound before a download lands, and the home
 * refresh against a second MockWebServer. The local helpers build Product and ProductVariant
 * values directly, so the detail screen shows exactly those.
 */
package com.lorraren.app.features.catalog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorraren.app.AppTest
import com.lorraren.app.core.utils.Format
import com.lorraren.app.features.answering
import com.lorraren.app.features.clickIn
import com.lorraren.app.features.home.HomeFragment
import com.lorraren.app.features.orders.seedOrder
import com.lorraren.app.features.seedShop
import com.lorraren.app.features.withText
import com.lorraren.stub.StubUpload
import com.lorraren.app.nav.push
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import javax.imageio.ImageIO
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class CatalogScreenRulesTest : AppTest() {

    /**
     * The id is passed again in the third place, so each option is found on screen by its id, as
     * clickIn does with L and S.
     */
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
        // A stock of 4 counts as low and is shown with its count.
        assertEquals("Stock faible · 4", d.b.stock.text.toString())
        // Each option shows its modifier, with a plus sign on positive ones.
        assertNotNull(d.b.variants.withText("+" + Format.fcfa(500.0)))
        assertNotNull(d.b.variants.withText(Format.fcfa(-100.0)))

        // L has no stock, so tapping it changes nothing and the price stays 1150.
        clickIn(d.b.variants, "L")
        assertEquals(Format.fcfa(1150.0), d.b.price.text.toString())
        // S replaces M: 1000 − 100 − 50 = 850.
        clickIn(d.b.variants, "S")
        assertEquals(Format.fcfa(850.0), d.b.price.text.toString())
        // After minus the quantity reads 1, and the add button shows 850.
        click(d.b.minus)
        assertEquals("1 piece", d.b.qtyLabel.text.toString())
        assertEquals("Ajouter  ·  " + Format.fcfa(850.0), d.b.add.text.toString())

        // Not available wins over a stock count.
        d.push(ProductDetailFragment.create(product(12, false)))
        waitUntil { current().let { it is ProductDetailFragment && it !== d } }
        val out = screen<ProductDetailFragment>()
        assertEquals("Rupture", out.b.stock.text.toString())
        // An unavailable product also disables the add button.
        assertFalse(out.b.add.isEnabled)
    }

    @Test
    fun switchingCategoryDropsTheOldNextPageAndReloadsAFirstPageThatNeverCame() {
        launchSignedIn()
        click("Catalogue")
        waitUntil { current() is CatalogFragment }
        val catalog = screen<CatalogFragment>()
        val grid = catalog.b.list.grid
        // The first page of all products holds 20 items.
        waitUntil { grid.adapter?.itemCount == 20 }
        // Hands the request to the server's own dispatcher but holds the headers back 1.5 s, long
        // enough to switch category while a page is pending.
        val slow = { r: RecordedRequest, own: Dispatcher -> own.dispatch(r).setHeadersDelay(1500, TimeUnit.MILLISECONDS) }

        // The next page of all products is still on its way when a pill is chosen.
        answering("/api/market/products", slow) {
            // Scrolling to the bottom asks for the next page of all products, which the slow
            // handler delays.
            catalog.b.scroll.scrollTo(0, catalog.b.scroll.getChildAt(0).height)
            clickIn(catalog.b.pills, "Riz")
            waitUntil { grid.adapter?.itemCount == 3 }
            // About two seconds of waiting, more than the 1.5 s delay, so the late page for all
            // products has arrived and must not be added to Riz's 3 items.
            repeat(40) { idle(50); Thread.sleep(50) }
            assertEquals(3, grid.adapter?.itemCount)
        }

        // A category left before its first page came shows it on return.
        answering("/api/market/2/products", slow) {
            clickIn(catalog.b.pills, "Huiles")
            clickIn(catalog.b.pills, "Tous")
        }
        clickIn(catalog.b.pills, "Huiles")
        waitUntil { grid.adapter?.itemCount == 3 && findText("Huile de palme raffinee") != null }
    }

    @Test
    fun viewReboundWithoutDownloadKeepsWhatItShowsNow() {
        launch()
        // A picture on the stand-in, served as an uploaded file.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val url = "${server.baseUrl}/files/products/p.png"
        // Written under the lock on server.state, like the other direct edits of that state.
        synchronized(server.state) { server.state.uploads[url] = StubUpload("products", "p.png", "image/png", png) }
        val product = ImageView(activity)
        val category = ImageView(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).apply { addView(product, 200, 200); addView(category, 200, 200) }
        idle(100)
        // Each view is rebound before its download can land: the product view to no URL, the
        // category view to a category with no URL. The drawables set by those second calls must
        // still be there after the wait, so a late image never replaces the newer binding.
        product.loadProduct(url) {}
        product.loadProduct(null) {}
        category.loadCategoryArt(Category("9", "Pieces auto", url, 0), 0)
        category.loadCategoryArt(Category("1", "Riz", null, 0), 0)
        val placeholder = product.drawable
        val bundled = category.drawable
        // About 1.5 s of looper and wall-clock time lets any pending download finish.
        repeat(30) { idle(50); Thread.sleep(50) }
        assertSame(placeholder, product.drawable)
        assertSame(bundled, category.drawable)
    }

    @Test
    fun homeKeepsLastDataWhenLoadersFailAndTakesEmptyAnswers() {
        launchSignedIn { email -> seedShop(email); seedOrder(email, "PREPARING") }
        waitUntil { current() is HomeFragment && findText("Riz parfume long grain") != null && findText("Boutique Akwa") != null }
        val home = screen<HomeFragment>()

        var body: String? = null
        val seen = ConcurrentHashMap.newKeySet<String>()
        // Records every path asked for, answers with body, or with 500 while body is null.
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
            // Fires the refresh listener through reflection, as a user's pull would;
            // SwipeRefreshLayout has no public call that does this.
            val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            home.b.refresh.isRefreshing = true
            (f.get(home.b.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Waits until each of the four home loaders has reached this server.
            waitUntil { seen.containsAll(loaders) }
            // The spinner stops once the loads are in.
            waitUntil { !home.b.refresh.isRefreshing }
            repeat(10) { idle(50); Thread.sleep(20) }
        }
        try {
            // Requests now go to this server; finally restores the usual URL and stops this one
            // even if an assertion fails.
            System.setProperty("lorraren.apiBaseUrl", api.url("/api").toString())
            // First pull: every loader gets a 500, and the screen keeps the products, shop and
            // active order it had, with no connection error shown.
            pull()
            assertNotNull(findText("Riz parfume long grain"))
            assertNotNull(findText("Boutique Akwa"))
            assertEquals(View.VISIBLE, home.b.activeOrder.visibility)
            assertNull(findText("Connexion impossible"))

            // Second pull: empty lists count as real answers, so the popular section and active
            // order are hidden and the add-shop prompt appears.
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
