/*
 * Holds one line of an order: its product, quantity and prices, plus display details that are
 * filled in later.
 */
package com.lorraren.app.features.orders

data class OrderLine(
    val id: String,
    val productId: String,
    val quantity: Int,
    val unitPrice: Double,
    val total: Double,
    var name: String? = null,
    var imageUrl: String? = null,
)
