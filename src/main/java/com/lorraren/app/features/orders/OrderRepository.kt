/*
 * Wraps the market delivery endpoints: creating an order from cart items, listing and fetching
 * orders, loading order lines, cancelling, confirming reception and reading driver location. Each
 * method is a suspend call to ApiClient. Only lines also calls CatalogRepository, to fill each
 * line's name and image from its product. The object keeps no state of its own.
 */
package com.lorraren.app.features.orders

import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints
import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.Json
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.catalog.CatalogRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object OrderRepository {

    suspend fun create(
        items: List<CartItem>,
        ownerName: String?,
        phoneNumber: String?,
        address: String?,
        email: String?,
        latitude: Double?,
        longitude: Double?,
    ): String {
        // The delivery date sent is the device's current date, formatted as year-month-day.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // companyName and fiscalInformation are always empty. A null email is sent as an empty
        // string, while the other null fields stay null. The address is sent as both address and
        // localisation.
        val body = mutableMapOf<String, Any?>(
            "items" to items.map { mapOf("productId" to it.productId, "quantity" to it.quantity) },
            "information" to mapOf(
                "companyName" to "",
                "ownerName" to ownerName,
                "phoneNumber" to phoneNumber,
                "address" to address,
                "email" to (email ?: ""),
                "localisation" to address,
                "fiscalInformation" to "",
            ),
            "deliveryDate" to dateFormatter.format(Date()),
        )
        // The point is added only when both coordinates are present. With just one of them, it is
        // left out.
        if (latitude != null && longitude != null) {
            body["point"] = mapOf("latitude" to latitude, "longitude" to longitude)
        }

        val response = ApiClient.post("/market/delivery/create", body)
        val id = response["id"].stringValue
        // An empty id counts as a failed order and raises a user-facing ApiError.
        if (id.isEmpty()) throw ApiError(null, "La commande n'a pas pu etre enregistree. Reessayez.")
        return id
    }

    suspend fun list(limit: Int = 100): List<Order> {
        // Only page 1 is requested and limit is its size, so at most limit orders come back.
        val response = ApiClient.get("/market/deliveries", mapOf("page" to 1, "size" to limit))
        return response["data"].array.map { Order.from(it) }
    }

    suspend fun order(id: String): Order {
        val response = ApiClient.get(ApiEndpoints.marketDelivery(id))
        return Order.from(response["data"])
    }

    suspend fun lines(orderId: String): List<OrderLine> = coroutineScope {
        val response = ApiClient.get(ApiEndpoints.marketDeliveryItems(orderId))
        // If unitPrice or total is null, the line uses productPrice or soldPrice instead.
        val lines = response["data"].array.map { data ->
            OrderLine(
                id = data["id"].stringValue,
                productId = data["productId"].stringValue,
                quantity = data["quantity"].intValue,
                unitPrice = data["unitPrice"].double ?: data["productPrice"].doubleValue,
                total = data["total"].double ?: data["soldPrice"].doubleValue,
            )
        }
        // Enrich with product names/images concurrently (best effort).
        lines.map { line ->
            async {
                // A line with an empty productId skips the lookup. A failed lookup is swallowed,
                // which leaves name and imageUrl null.
                if (line.productId.isNotEmpty()) {
                    runCatching { CatalogRepository.product(line.productId) }.getOrNull()?.let {
                        line.name = it.name
                        line.imageUrl = it.imageUrl
                    }
                }
                // The same line object is changed in place and returned. awaitAll keeps the
                // response order.
                line
            }
        }.awaitAll()
    }

    suspend fun cancel(id: String) {
        ApiClient.patch(ApiEndpoints.marketDeliveryCancel(id))
    }

    suspend fun confirmReception(id: String, issue: String?) {
        // A null issue is sent as an empty string.
        ApiClient.post(ApiEndpoints.marketDeliveryConfirmReception(id), mapOf("issue" to (issue ?: "")))
    }

    /**
     * The response is returned as raw Json, without parsing.
     */
    suspend fun driverLocation(orderId: String): Json =
        ApiClient.get(ApiEndpoints.driverLocation(orderId))
}
