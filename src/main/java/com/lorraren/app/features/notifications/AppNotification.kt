/*
 * Holds one user notification and turns its type string into an icon and tint, with unknown types
 * getting the bell icon and brand color; the companion builds an instance from a parsed Json
 * object.
 */
package com.lorraren.app.features.notifications

import com.lorraren.app.R
import com.lorraren.app.core.network.Json
import java.util.Date

/** A user notification. */
data class AppNotification(
    val id: String,
    val title: String,
    val body: String,
    val type: String,
    val isRead: Boolean,
    val createdAt: Date,
    val ticketId: String?,
    val orderId: String?
) {
    /** (drawable res, tint color res) per type. */
    val icon: Pair<Int, Int>
        get() = when (type) {
            "order_status", "order", "delivery" -> R.drawable.ic_box to R.color.brand
            "promo", "promotion" -> R.drawable.ic_tag to R.color.danger
            "support" -> R.drawable.ic_forum to R.color.info
            "kyc" -> R.drawable.ic_badge to R.color.warning
            else -> R.drawable.ic_bell to R.color.brand
        }

    companion object {
        /**
         * When createdAt gives no date, the current time is used; ticketId and orderId come from
         * the nested "data" object, and orderId falls back to data.deliveryId when the orderId
         * lookup gives null.
         */
        fun from(j: Json) = AppNotification(
            id = j["id"].stringValue,
            title = j["title"].stringValue,
            body = j["body"].stringValue,
            type = j["type"].stringValue,
            isRead = j["isRead"].bool,
            createdAt = j["createdAt"].date ?: Date(),
            ticketId = j["data"]["ticketId"].nonEmpty,
            orderId = j["data"]["orderId"].nonEmpty ?: j["data"]["deliveryId"].nonEmpty
        )
    }
}
