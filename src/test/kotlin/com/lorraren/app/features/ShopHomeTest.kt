/*
 * Checks the home screen for an account with a seeded primary shop and two orders, one delivered
 * and one in preparation. Home must show the catalogue's categories and products, the greeting and
 * the shop. Of the two orders, only the active one may appear, and no identity-check prompt may
 * show.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.orders.number
import com.lorraren.app.features.orders.seedOrder
import com.lorraren.stub.StubOrder
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 8: home shows the stand-in's categories and products, the primary shop and the one active order. */
class ShopHomeTest : AppTest() {

    @Test
    fun homeShowsCatalogueShopAndActiveOrder() {
        lateinit var active: StubOrder
        lateinit var done: StubOrder
        // The block gets the new account's email and seeds the shop and both orders for it.
        launchSignedIn { email ->
            seedShop(email)
            done = seedOrder(email, "DELIVERED")
            active = seedOrder(email, "PREPARING")
        }
        waitUntil { findText("Riz parfume long grain") != null && findText(active.number) != null }
        // A delivered order is not active, so its number must not appear.
        assertNull(findText(done.number))
        assertNotNull(findText("Bonjour Awa"))
        assertNotNull(findText("Boutique Akwa"))
        assertNotNull(findText("Huiles"))
        assertNotNull(findText("Bons plans"))
        assertNotNull(findText("Riz brise 50 kg"))
        assertNull(findText("Verifiez votre identite"))
    }
}
