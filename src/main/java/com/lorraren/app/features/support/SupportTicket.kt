/*
 * Models a support ticket read from a Json node, and derives from its raw status string both a
 * closed flag and a display label with a colour resource.
 */
package com.lorraren.app.features.support

import com.lorraren.app.R
import com.lorraren.app.core.network.Json
import java.util.Date

/** A support ticket. */
data class SupportTicket(
    val id: String,
    val subject: String,
    val status: String,
    val category: String,
    val unreadCount: Int,
    val lastMessage: String?,
    val lastMessageAt: Date?,
    val createdAt: Date
) {
    /**
     * "closed" and "resolved" both count as closed, the same pair that statusLabel groups
     * together.
     */
    val isClosed: Boolean get() = status == "closed" || status == "resolved"

    /**
     * Any status not listed falls to the else branch, so "waiting" shows as Ouvert with
     * R.color.success.
     */
    val statusLabel: Pair<String, Int>
        get() = when (status) {
            "in_progress", "pending" -> "En cours" to R.color.warning
            "closed", "resolved" -> "Ferme" to R.color.secondary_label
            else -> "Ouvert" to R.color.success
        }

    companion object {
        /**
         * A null status becomes "open" and a null createdAt becomes the current time.
         */
        fun from(j: Json) = SupportTicket(
            id = j["id"].stringValue,
            subject = j["subject"].stringValue,
            status = j["status"].nonEmpty ?: "open",
            category = j["category"].stringValue,
            unreadCount = j["unreadCount"].intValue,
            lastMessage = j["lastMessage"].nonEmpty,
            lastMessageAt = j["lastMessageAt"].date,
            createdAt = j["createdAt"].date ?: Date()
        )
    }
}
