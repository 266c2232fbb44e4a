/*
 * Checks that CartStore keeps the cart in Prefs under one key and reloads it when the application
 * starts again. It also checks that the stored cart is dropped when the configured API base URL
 * changes. The base URL is set through a system property before app.onCreate, and tearDown clears
 * both the property and the cart so other tests start fresh.
 */
package com.lorraren.app.features.cart

import androidx.test.core.app.ApplicationProvider
import com.lorraren.app.LorrarenApplication
import com.lorraren.app.core.config.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartStoreTest {

    private val app get() = ApplicationProvider.getApplicationContext<LorrarenApplication>()
    private val key = "lorraren_cart_items"

    @After
    fun tearDown() {
        System.clearProperty("lorraren.apiBaseUrl")
        CartStore.clear()
    }

    /** Only the stored copy survives a process restart: drop the one in memory, keep the stored one. */
    private fun restart() {
        // Read before clear and written back after it, so the stored blob survives whatever clear
        // does to Prefs.
        val stored = Prefs.prefs.getString(key, null)
        CartStore.clear()
        Prefs.prefs.edit().putString(key, stored).commit()
        app.onCreate()
    }

    @Test
    fun cartIsKeptAcrossRestartUntilTheServerChanges() {
        System.setProperty("lorraren.apiBaseUrl", "http://127.0.0.1:1/api")
        app.onCreate()
        CartStore.add(CartItem("p1", "Riz parfume", "", 1500.0, 2, null, mapOf("sac" to "25 kg")))
        CartStore.add(CartItem("p2", "Huile", "http://img/h.jpg", 2500.5, 1, "L", null))
        // Adding an id already in the cart sets its quantity to the new 5 but keeps the first name
        // and price: the total is 5 × 1500 + 3 × 2500.5 = 15001.5.
        CartStore.add(CartItem("p1", "autre nom", "", 1.0, 5, "kg", null))
        CartStore.setQuantity("p2", 3)
        val before = CartStore.list
        assertEquals(listOf(5, 3), before.map { it.quantity })
        assertEquals("Riz parfume", before[0].productName)

        restart()
        assertEquals(before, CartStore.list)
        assertEquals(15001.5, CartStore.total, 0.001)

        CartStore.remove("p1")
        restart()
        assertEquals(listOf("p2"), CartStore.list.map { it.productId })

        // A corrupt blob starts an empty cart.
        Prefs.prefs.edit().putString(key, "[{\"productName\":\"x\"}]").commit()
        CartStore.load()
        assertTrue(CartStore.isEmpty)

        CartStore.add(CartItem("p3", "Sucre", "", 900.0, 1, null, null))
        // A different base URL on the next start clears the stored cart.
        System.setProperty("lorraren.apiBaseUrl", "http://127.0.0.2:1/api")
        app.onCreate()
        assertNull(Prefs.prefs.getString(key, null))
    }
}
