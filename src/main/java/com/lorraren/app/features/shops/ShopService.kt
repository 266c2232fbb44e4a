/*
 * Wraps shop REST calls in suspend functions over ApiClient, each awaiting one request. Results
 * come from the response JSON's "data" array or "id" field, while update and delete ignore the
 * response.
 */
package com.lorraren.app.features.shops

import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints

object ShopService {

    suspend fun list(): List<Shop> {
        val json = ApiClient.get("/shops")
        return json["data"].array.map { Shop.from(it) }
    }

    /** Returns the new shop id. */
    suspend fun create(shop: Shop): String {
        val json = ApiClient.post("/shops", shop.payload)
        return json["id"].stringValue
    }

    /**
     * Sends only the given fields as a PATCH, so fields not in the map are left out.
     */
    suspend fun update(id: String, fields: Map<String, Any?>) {
        ApiClient.patch(ApiEndpoints.shop(id), fields)
    }

    suspend fun delete(id: String) {
        ApiClient.delete(ApiEndpoints.shop(id))
    }

    /** Attaches image URLs to a shop and returns the stored image URLs. */
    suspend fun addImages(shopId: String, urls: List<String>): List<String> {
        val json = ApiClient.post(
            ApiEndpoints.shopImages(shopId),
            mapOf("images" to urls),
        )
        // Yields one "imageUrl" string per returned element, in response order.
        return json["data"].array.map { it["imageUrl"].stringValue }
    }
}
