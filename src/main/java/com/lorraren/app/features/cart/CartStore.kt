/*
 * Keeps the cart as a StateFlow of CartItem lines, with at most one line per productId, and
 * mirrors each change to SharedPreferences as a JSON array. Each mutation copies the current list,
 * edits the copy and passes it to save, which publishes the new list and rewrites the stored JSON.
 * Call load first, because mutations build on whatever list the flow currently holds.
 */
package com.lorraren.app.features.cart

import com.lorraren.app.core.config.Prefs
import com.lorraren.app.features.catalog.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-memory cart, persisted to SharedPreferences (a JSON array under one key).
 */
object CartStore {
    /**
     * This single key holds the whole serialized cart, so load and save must use the same key.
     */
    private const val KEY = "lorraren_cart_items"

    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items

    /** Load the persisted cart. */
    fun load() {
        // With nothing stored, load returns early and leaves the current list untouched.
        val raw = Prefs.prefs.getString(KEY, null) ?: return
        // Any parse failure, such as one line missing productId, throws the whole blob away rather
        // than keeping the lines that could be read.
        _items.value = runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // save writes a null unit as JSON null, which optString reads back as the text
                // "null", so both that text and an empty string map back to null.
                CartItem(
                    productId = o.getString("productId"),
                    productName = o.optString("productName"),
                    imageUrl = o.optString("imageUrl"),
                    unitPrice = o.optDouble("unitPrice", 0.0),
                    quantity = o.optInt("quantity", 1),
                    unit = o.optString("unit").takeIf { it.isNotEmpty() && it != "null" },
                    selectedVariants = o.optJSONObject("selectedVariants")?.let { v ->
                        v.keys().asSequence().associateWith { v.getString(it) }
                    },
                )
            }
        }
            // A corrupt cart blob just starts empty.
            .getOrDefault(emptyList())
    }

    val list: List<CartItem> get() = _items.value
    val itemCount: Int get() = list.size                       // distinct products
    val totalQuantity: Int get() = list.sumOf { it.quantity }  // units across all lines
    val total: Double get() = list.sumOf { it.totalPrice }
    val isEmpty: Boolean get() = list.isEmpty()

    /** Quantity currently in the cart for a product (0 if absent). */
    fun quantity(productId: String): Int = list.find { it.productId == productId }?.quantity ?: 0

    /** Add an item; an existing product just has its quantity set to the new value. */
    fun add(item: CartItem) {
        val mutable = list.toMutableList()
        val idx = mutable.indexOfFirst { it.productId == item.productId }
        // Only the quantity is replaced; the stored line keeps the name, price and variants it had
        // when first added.
        if (idx >= 0) mutable[idx] = mutable[idx].copy(quantity = item.quantity) else mutable.add(item)
        save(mutable)
    }

    fun add(product: Product, quantity: Int = 1, variants: Map<String, String>? = null) =
        add(CartItem(product.id, product.name, product.imageUrl, product.price, quantity, product.unit, variants))

    fun setQuantity(productId: String, quantity: Int) {
        // A quantity of zero or less drops the line; an unknown productId leaves the list as it is
        // but still saves it.
        val list = if (quantity <= 0) list.filter { it.productId != productId }
        else list.map { if (it.productId == productId) it.copy(quantity = quantity) else it }
        save(list)
    }

    fun remove(productId: String) = setQuantity(productId, 0)

    fun clear() = save(emptyList())

    private fun save(list: List<CartItem>) {
        // The flow updates before the preferences write, and apply() performs that write
        // asynchronously.
        _items.value = list
        val arr = JSONArray()
        list.forEach { item ->
            arr.put(JSONObject().apply {
                put("productId", item.productId)
                put("productName", item.productName)
                put("imageUrl", item.imageUrl)
                put("unitPrice", item.unitPrice)
                put("quantity", item.quantity)
                put("unit", item.unit ?: JSONObject.NULL)
                put("selectedVariants", item.selectedVariants?.let { JSONObject(it) } ?: JSONObject.NULL)
            })
        }
        Prefs.prefs.edit().putString(KEY, arr.toString()).apply()
    }
}
