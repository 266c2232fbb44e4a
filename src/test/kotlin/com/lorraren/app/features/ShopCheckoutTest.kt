/*
 * Checks checkout. With an approved account, a seeded shop and a filled cart, confirming must
 * create one order on the server. That order must carry the cart's lines, the shop's address and
 * the typed phone, show its number, and leave the cart empty on the orders tab. With KYC only
 * submitted, the checkout screen must block the order and no order may reach the server.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.cart.CheckoutFragment
import com.lorraren.app.features.orders.OrdersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 13-14: checkout places the cart as an order on the stand-in, empties the cart and shows it on the orders tab; without KYC it is stopped. */
class ShopCheckoutTest : AppTest() {

    /**
     * Two lines: rice at 21000 × 1 and spaghetti at 9000 × 3.
     */
    private fun fillCart() {
        CartStore.add(CartItem("102", "Riz brise 50 kg", "", 21000.0, 1, "sac", null))
        CartStore.add(CartItem("110", "Spaghetti 500 g x 20", "", 9000.0, 3, null, null))
    }

    @Test
    fun placesOrderShowsSheetAndEmptiesCart() {
        val email = launchSignedIn()
        // The seeded shop supplies the delivery address and is the shop checkout shows.
        seedShop(email)
        fillCart()
        click("Panier")
        click("Commander")
        waitUntil { current() is CheckoutFragment && findText("Boutique Akwa") != null }
        screen<CheckoutFragment>().b.phone.setText("690000000")
        click("Confirmer la commande")
        waitUntil { findText("Commande envoyee") != null }

        val user = server.state.user(email)!!
        val order = server.state.orders.values.single { it.userId == user.id }
        assertEquals(listOf("102" to 1, "110" to 3), order.items.map { it.productId to it.quantity })
        // The address joins the shop's street and city, "Rue Joss" and "Douala".
        assertEquals("Rue Joss, Douala", order.information.getString("address"))
        assertEquals("690000000", order.information.getString("phoneNumber"))
        // The shown number is "TAF-" plus the first six characters of the id in upper case, e.g.
        // an id beginning "ab12cd" gives "TAF-AB12CD".
        val number = "TAF-" + order.id.take(6).uppercase()
        assertNotNull(findText(number))

        click("Suivre ma commande")
        waitUntil { current() is OrdersFragment }
        assertTrue(CartStore.isEmpty)
        // The orders tab loaded at sign-in lists the new order without a pull-to-refresh.
        waitUntil { findText(number) != null }
    }

    @Test
    fun accountWithoutApprovedKycCannotOrder() {
        // A submitted but not approved status must still block ordering.
        val email = launchSignedIn(kycStatus = "submitted")
        seedShop(email)
        fillCart()
        click("Panier")
        waitUntil { findText("Verification en cours") != null }
        click("Commander")
        waitUntil { current() is CheckoutFragment && findText("Verification KYC requise") != null }
        // The confirm button must be absent, and the server must hold no order for this user.
        assertNull(findText("Confirmer la commande"))
        val user = server.state.user(email)!!
        assertTrue(server.state.orders.values.none { it.userId == user.id })
    }
}
