/*
 * Fetches catalog data (categories, product lists, single products and ads) from the market API
 * through ApiClient and maps each response's "data" field into model objects. The product list and
 * the single-product fetch both send every product object through the shared product(Json) parser,
 * so the image, variant and fallback-field rules live in one place. Alternate keys are tried in a
 * fixed order, such as designation before name, so either response shape fills the field. Image
 * paths go through ImageUrl.fix before they are stored.
 */
package com.lorraren.app.features.catalog

import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.utils.ImageUrl

object CatalogRepository {

    suspend fun categories(page: Int = 1, size: Int = 50): List<Category> {
        val json = ApiClient.get("/market/categories", mapOf("page" to page, "size" to size))
        // Each category's name prefers "designation" over "name", and its count prefers "products"
        // over "productCount". An empty or missing image leaves imageUrl null rather than fixing
        // an empty path.
        return json["data"].array.map { it ->
            Category(
                id = it["id"].stringValue,
                name = it["designation"].nonEmpty ?: it["name"].stringValue,
                imageUrl = it["imageUrl"].nonEmpty?.let(ImageUrl::fix),
                productCount = it["products"].int ?: it["productCount"].intValue,
            )
        }
    }

    suspend fun products(
        categoryId: String? = null,
        query: String? = null,
        offset: Int = 0,
        limit: Int = 20,
    ): List<Product> {
        val params = mutableMapOf<String, Any?>(
            "page[offset]" to offset,
            "page[limit]" to limit,
        )
        // Offset and limit are always sent under bracketed page keys, but "q" is added only for
        // non-empty text, so a blank search returns an unfiltered listing.
        if (!query.isNullOrEmpty()) params["q"] = query

        // A category id routes the request to that category's product endpoint; without one it
        // uses the global product list.
        val path = categoryId?.let { ApiEndpoints.marketCategoryProducts(it) }
            ?: "/market/products"

        val json = ApiClient.get(path, params)
        return json["data"].array.map { product(it) }
    }

    suspend fun product(id: String): Product {
        val json = ApiClient.get(ApiEndpoints.marketProduct(id))
        return product(json["data"])
    }

    suspend fun advertisements(): List<Advertisement> {
        val json = ApiClient.get("/market/ads")
        // mapNotNull drops empty image entries, so imageUrls holds only fixed, non-empty URLs, and
        // targetType and targetId stay null when absent.
        return json["data"].array.map { it ->
            Advertisement(
                id = it["id"].stringValue,
                name = it["name"].stringValue,
                imageUrls = it["images"].array.mapNotNull { img -> img.nonEmpty?.let(ImageUrl::fix) },
                targetType = it["targetType"].nonEmpty,
                targetId = it["targetId"].nonEmpty,
            )
        }
    }

    /** Продукт з повного JSON (variants — або масив, або об'єкт-групи). */
    fun product(j: Json): Product {
        val images = mutableListOf<ProductImage>()
        // An image entry is either an object or a bare URL string. For objects, a missing id
        // becomes img_<index>, and index 0 is always primary even when its isPrimary is false.
        j["images"].array.forEachIndexed { i, it ->
            if (it.obj != null) {
                images += ProductImage(
                    id = it["id"].nonEmpty ?: "img_$i",
                    url = ImageUrl.fix(it["path"].stringValue),
                    variantId = it["variantId"].nonEmpty,
                    isPrimary = it["isPrimary"].bool || i == 0,
                )
            } else {
                // Empty strings are skipped but still use up their index, so ids can have gaps
                // such as img_0 then img_2.
                it.nonEmpty?.let { url -> images += ProductImage("img_$i", ImageUrl.fix(url), null, i == 0) }
            }
        }

        // Groups are kept as an ordered list of pairs, so the output order follows the first
        // appearance of each type.
        val groups = mutableListOf<Pair<String, MutableList<ProductVariant>>>()
        fun addVariant(type: String, v: Json) {
            val variant = ProductVariant(
                id = v["id"].stringValue,
                type = type,
                value = v["value"].nonEmpty ?: v["variantValue"].stringValue,
                label = v["label"].nonEmpty ?: v["variantLabel"].nonEmpty,
                meta = v["meta"].nonEmpty ?: v["variantMeta"].nonEmpty,
                priceModifier = v["priceModifier"].doubleValue,
                stockQuantity = v["stockQuantity"].intValue,
                isDefault = v["isDefault"].bool,
            )
            val existing = groups.find { it.first == type }
            if (existing != null) existing.second += variant else groups += type to mutableListOf(variant)
        }

        val rawVariants = j["variants"].obj
        if (rawVariants != null) {
            // Object-form variants are grouped by sorted key, so "color" comes before "size".
            // Array-form variants name their own type, and fall back to "other".
            rawVariants.keys().asSequence().sorted().forEach { type ->
                j["variants"][type].array.forEach { v -> addVariant(type, v) }
            }
        } else {
            j["variants"].array.forEach { v ->
                addVariant(v["variantType"].nonEmpty ?: v["type"].nonEmpty ?: "other", v)
            }
        }

        val stock = j["stockQuantity"].intValue
        // imageUrl is the first image's URL, or empty when there are none. isAvailable is true
        // only when stock is above zero.
        return Product(
            id = j["id"].stringValue,
            name = j["designation"].nonEmpty ?: j["name"].stringValue,
            description = j["description"].stringValue,
            brand = j["brand"].nonEmpty,
            categoryId = j["category"]["id"].nonEmpty
                ?: j["categoryId"].stringValue,
            price = j["price"].doubleValue,
            originalPrice = j["originalPrice"].double,
            imageUrl = images.firstOrNull()?.url ?: "",
            unit = j["unit"].nonEmpty,
            stockQuantity = stock,
            isAvailable = stock > 0,
            isNew = j["isNew"].bool,
            isPromo = j["isPromo"].bool,
            isBestSeller = j["isBestSeller"].bool,
            rating = j["rating"].doubleValue,
            barcode = j["barcode"].nonEmpty,
            variants = groups.map { VariantGroup(it.first, it.second) },
            images = images,
        )
    }
}
