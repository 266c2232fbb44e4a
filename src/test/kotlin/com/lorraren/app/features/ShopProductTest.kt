/*
 * Checks that a product with variants goes to the cart as chosen. The product detail screen is
 * opened from home, the "5 kg" weight is picked and the quantity is raised twice. The test then
 * checks the label and price, and after adding, the single cart line's product, quantity, unit
 * price and variant map.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.core.utils.Format
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.catalog.ProductDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Job 11: a product with variants goes to the cart with the chosen variant, its price and the chosen quantity. */
class ShopProductTest : AppTest() {

    @Test
    fun variantAndQuantityGoToCart() {
        launchSignedIn()
        waitUntil { findText("Riz parfume long grain") != null }
        click("Riz parfume long grain")
        waitUntil { current() is ProductDetailFragment && findText("Produits similaires") != null }
        val detail = screen<ProductDetailFragment>()
        assertNotNull(findText("Poids"))

        // clickIn finds the text inside the variants container and clicks its nearest clickable
        // parent.
        clickIn(detail.b.variants, "5 kg")
        click(detail.b.plus)
        click(detail.b.plus)
        // Two taps on plus take the quantity from 1 to 3, labelled with the plural unit.
        assertEquals("3 sacs", detail.b.qtyLabel.text.toString())
        // The price field shows the chosen variant's unit price, 4000, not 3 × 4000.
        assertEquals(Format.fcfa(4000.0), detail.b.price.text.toString())
        click(detail.b.add)

        val line = CartStore.list.single()
        assertEquals("101", line.productId)
        assertEquals(3, line.quantity)
        assertEquals(4000.0, line.unitPrice, 0.0)
        assertEquals(mapOf("weight" to "5 kg"), line.selectedVariants)
        // Once the product is in the cart, the add button reads "Mettre a jour".
        assertNotNull(findText("Mettre a jour"))
    }
}
