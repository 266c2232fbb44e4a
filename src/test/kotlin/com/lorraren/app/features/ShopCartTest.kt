/*
 * Checks the cart bar on home and the cart screen. Emptying and refilling the cart before the
 * bar's exit finishes must leave the bar fully shown. In the cart screen, one line's quantity is
 * raised and the other line is stepped down to zero and removed, with the total checked each time.
 * Finally the stored JSON is written back after a clear and reloaded, and must match the list as
 * it was.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.ItemCartBinding
import com.lorraren.app.features.cart.CartFragment
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 12: the cart changes a quantity, removes a line, and comes back the same from storage. */
class ShopCartTest : AppTest() {

    @Test
    fun changesQuantityRemovesLineAndPersists() {
        launchSignedIn()
        // The cart bar belongs to the home screen shown after sign-in.
        val bar = screen<HomeFragment>().b.cartBar
        val riz = CartItem("102", "Riz brise 50 kg", "", 21000.0, 1, "sac", null)
        CartStore.add(riz)
        waitUntil { bar.isShown }
        // Emptied, then filled again before the bar has slid out: the bar stays.
        CartStore.clear()
        CartStore.add(riz)
        // idle(1000) gives any hide animation time to run; full alpha proves it was not left
        // faded.
        idle(1000)
        assertTrue(bar.isShown && bar.alpha == 1f)
        CartStore.add(CartItem("110", "Spaghetti 500 g x 20", "", 9000.0, 2, null, null))
        click("Panier")
        waitUntil { current() is CartFragment && findText("Spaghetti 500 g x 20") != null }
        // 21000 × 1 + 9000 × 2 = 39000.
        assertNotNull(findText("Commander  ·  " + Format.fcfa(39000.0)))

        val rows = screen<CartFragment>().b.items
        fun stepper(i: Int) = ItemCartBinding.bind(rows.getChildAt(i)).stepper
        // Child 2 of a stepper raises the quantity and child 0 lowers it: rice goes 1 → 2, and
        // spaghetti goes 2 → 1 → 0, which removes its line.
        click(stepper(0).getChildAt(2))
        repeat(2) { click(stepper(1).getChildAt(0)) }
        waitUntil { findText("Spaghetti") == null }
        assertEquals(listOf("102" to 2), CartStore.list.map { it.productId to it.quantity })
        // Only rice is left: 2 × 21000 = 42000.
        assertNotNull(findText("Commander  ·  " + Format.fcfa(42000.0)))

        // A restart keeps only what was stored.
        val before = CartStore.list
        // The raw stored value is kept before clear and written back afterward, so load reads the
        // cart as it was before the clear.
        val stored = Prefs.prefs.getString("lorraren_cart_items", null)
        CartStore.clear()
        Prefs.prefs.edit().putString("lorraren_cart_items", stored).commit()
        CartStore.load()
        assertEquals(before, CartStore.list)
        // The open cart screen must redraw from the reloaded store, not stay empty.
        waitUntil { findText("Riz brise 50 kg") != null }
        assertNull(findText("Votre panier est vide"))
    }
}
