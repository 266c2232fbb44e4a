/*
 * Holds one product's snapshot and chosen options in the cart; for example, a unitPrice of 2.5
 * with quantity 4 gives a totalPrice of 10.0.
 */
package com.lorraren.app.features.cart

/**
 * A line in the cart. `productId` is unique (quantity is per product).
 */
data class CartItem(
    val productId: String,
    val productName: String,
    val imageUrl: String,
    val unitPrice: Double,
    val quantity: Int,
    val unit: String?,
    val selectedVariants: Map<String, String>?,
) {
    val totalPrice: Double get() = unitPrice * quantity
}
