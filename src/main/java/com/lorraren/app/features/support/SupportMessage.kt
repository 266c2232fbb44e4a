/*
 * Models one message of a support conversation, built either from server Json by from() or by
 * local() as a pending placeholder that is shown until the send completes.
 */
package com.lorraren.app.features.support

import com.lorraren.app.core.network.Json
import com.lorraren.app.core.utils.ImageUrl
import java.util.Date
import java.util.UUID

/** Message de la conversation. */
data class SupportMessage(
    val id: String,
    val senderType: String, // user | admin
    val senderName: String,
    val message: String,
    val attachmentUrl: String?,
    val isRead: Boolean,
    val createdAt: Date,
    val sending: Boolean = false,
    val failed: Boolean = false,
) {
    /**
     * Any senderType other than "admin" counts as the user's own, so a missing type, which from()
     * turns into "user", also shows as mine.
     */
    val isMine: Boolean get() = senderType != "admin"
    /**
     * True only for ids carrying the "local-" prefix that local() assigns.
     */
    val isLocal: Boolean get() = id.startsWith("local-")

    companion object {
        // A message counts as read when isRead is true or readAt is present at all; a missing
        // createdAt falls back to the time of parsing.
        fun from(j: Json): SupportMessage = SupportMessage(
            id = j["id"].stringValue,
            senderType = j["senderType"].nonEmpty ?: "user",
            senderName = j["senderName"].stringValue,
            message = j["message"].stringValue,
            attachmentUrl = j["attachmentUrl"].nonEmpty?.let { ImageUrl.fix(it) },
            isRead = j["isRead"].bool || j["readAt"].exists,
            createdAt = j["createdAt"].date ?: Date(),
        )

        // Starts with sending set and failed unset; the random UUID keeps several pending messages
        // apart.
        fun local(text: String, attachment: String? = null) = SupportMessage(
            id = "local-${UUID.randomUUID()}",
            senderType = "user", senderName = "", message = text,
            attachmentUrl = attachment, isRead = false, createdAt = Date(), sending = true,
        )
    }
}
