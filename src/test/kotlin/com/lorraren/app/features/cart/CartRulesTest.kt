/*
 * Covers cart and checkout screen rules on a signed-in app: a refused order, checkout with no
 * shop, and the cart's line count, KYC prompt and clear confirmation. orderBodies drains the
 * requests the server has recorded and keeps the JSON bodies of order creations. Calling it once
 * before an action discards earlier traffic, so the next call sees only what that action sent.
 */
package com.lorraren.app.features.cart

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorraren.app.AppTest
import com.lorraren.app.features.seedShop
import com.lorraren.stub.StubShop
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class CartRulesTest : AppTest() {

    /**
     * takeRequest with a zero timeout returns null once no request is waiting, which ends the
     * sequence; every request taken is consumed, whether it matches or not.
     */
    private fun orderBodies(): List<JSONObject> =
        generateSequence { server.server.takeRequest(0, TimeUnit.MILLISECONDS) }
            .filter { it.requestUrl?.encodedPath == "/api/market/delivery/create" }
            .map { JSONObject(it.body.readUtf8()) }.toList()

    /**
     * until is a text that must be on the checkout screen before the test goes on, such as a shop
     * name or the add-shop prompt.
     */
    private fun openCheckout(until: String) {
        click("Panier")
        click("Commander")
        waitUntil { current() is CheckoutFragment && findText(until) != null }
    }

    @Test
    fun refusedOrderShowsServerErrorAndKeepsCart() {
        launchSignedIn { email ->
            synchronized(server.state) {
                val s = server.state
                StubShop(s.nextId(), s.user(email)!!.id, "Depot Bonaberi").apply { address = "Rue 1"; s.shops[id] = this }
            }
            seedShop(email)
        }
        // Product 999 is unknown to the server, so the order comes back refused with that product
        // in the message.
        CartStore.add(CartItem("999", "Produit retire", "", 5000.0, 2, null, null))
        val cart = CartStore.list
        openCheckout("Depot Bonaberi")
        val b = screen<CheckoutFragment>().b
        // Discards the requests recorded so far.
        orderBodies()

        // A phone of only spaces is refused with a toast.
        b.phone.setText("   ")
        click(b.place)
        assertEquals("Veuillez saisir un numero de telephone", ShadowToast.getTextOfLatestToast())

        b.phone.setText(" 690000000 ")
        click(b.place)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Produit introuvable : 999" }
        val info = orderBodies().single().getJSONObject("information")
        // The primary shop is chosen over the first one listed; the phone goes trimmed.
        assertEquals("Rue Joss, Douala", info.getString("address"))
        assertEquals("690000000", info.getString("phoneNumber"))

        // The button becomes clickable again once the refusal is handled, and the cart is left
        // exactly as it was.
        waitUntil { b.place.isClickable }
        assertEquals(cart, CartStore.list)
    }

    @Test
    fun withoutShopCheckoutOnlyOffersAddingOne() {
        launchSignedIn()
        CartStore.add(CartItem("102", "Riz brise 50 kg", "", 21000.0, 1, "sac", null))
        openCheckout("Ajouter une boutique")
        screen<CheckoutFragment>().b.phone.setText("690000000")
        orderBodies()
        click("Confirmer la commande")
        assertEquals("Veuillez saisir une adresse de livraison", ShadowToast.getTextOfLatestToast())
        // Without an address, no order request is sent at all.
        assertEquals(emptyList<JSONObject>(), orderBodies())
    }

    @Test
    fun countIsPerLineKycPromptShowsAndClearAsksFirst() {
        // The rejected KYC status is what makes the identity prompt show.
        launchSignedIn(kycStatus = "rejected")
        CartStore.add(CartItem("110", "Spaghetti 500 g x 20", "", 9000.0, 3, null, null))
        click("Panier")
        waitUntil { current() is CartFragment }
        val b = screen<CartFragment>().b
        // The count is per line, not per unit: three units of one product read as 1 ARTICLE.
        waitUntil { b.count.text.toString() == "1 ARTICLE" }
        assertNotNull(findText("Verifiez votre identite"))
        CartStore.add(CartItem("102", "Riz brise 50 kg", "", 21000.0, 1, "sac", null))
        waitUntil { b.count.text.toString() == "2 ARTICLES" }

        click("Vider")
        // Vider only opens a confirmation; the cart keeps both lines until the dialog's positive
        // button is pressed.
        assertEquals(2, CartStore.itemCount)
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil { findText("Votre panier est vide") != null }
        assertTrue(CartStore.isEmpty)
        // Once the cart is empty, the clear button is gone.
        assertNull(findText("Vider"))
    }
}
