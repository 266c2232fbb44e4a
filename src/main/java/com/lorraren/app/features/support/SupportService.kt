/*
 * Wraps the support REST calls: listing tickets, opening one, loading a ticket with its messages,
 * posting a reply and checking whether an admin is present. Each call goes through ApiClient and
 * maps the Json reply into SupportTicket, SupportMessage or plain values. Photos must already be
 * uploaded, since send() only passes their URL.
 */
package com.lorraren.app.features.support

import com.lorraren.app.R
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints

/** Tickets SAV + présence admin. */
object SupportService {

    /** Catégories d'un ticket — libellé + icône. */
    val categories = listOf(
        Triple("order", "Commande", R.drawable.ic_box),
        Triple("delivery", "Livraison", R.drawable.ic_truck),
        Triple("kyc", "KYC", R.drawable.ic_badge),
        Triple("payment", "Paiement", R.drawable.ic_cash),
        Triple("account", "Compte", R.drawable.ic_account),
        Triple("other", "Autre", R.drawable.ic_more),
    )

    suspend fun tickets(): List<SupportTicket> {
        val res = ApiClient.get("/support/tickets")
        return res["data"].array.map { SupportTicket.from(it) }
    }

    /**
     * Priority is always "medium". The new ticket id is read from the top-level "id", else from
     * data.id when that one is empty.
     */
    suspend fun create(subject: String, message: String, category: String): String {
        val body = mapOf("subject" to subject, "message" to message,
            "category" to category, "priority" to "medium")
        val res = ApiClient.post("/support/tickets", body)
        return res["id"].nonEmpty ?: res["data"]["id"].stringValue
    }

    data class Detail(val subject: String, val status: String, val messages: List<SupportMessage>)

    suspend fun detail(id: String): Detail {
        val res = ApiClient.get(ApiEndpoints.supportTicket(id))
        /**
         * Accepts both a reply wrapped in "data" and a bare one; status defaults to "open".
         */
        val d = if (res["data"].exists) res["data"] else res
        return Detail(
            subject = d["subject"].stringValue,
            status = d["status"].nonEmpty ?: "open",
            messages = d["messages"].array.map { SupportMessage.from(it) },
        )
    }

    /** Envoie un message (texte et/ou photo déjà uploadée). */
    suspend fun send(id: String, message: String, attachmentUrl: String? = null) {
        val body = mutableMapOf("message" to message)
        // With a photo, type and name are fixed to "image" and "photo.jpg" whatever was uploaded.
        if (attachmentUrl != null) {
            body["attachmentUrl"] = attachmentUrl
            body["attachmentType"] = "image"
            body["attachmentName"] = "photo.jpg"
        }
        ApiClient.post(ApiEndpoints.supportMessages(id), body)
    }

    /** Présence admin : true si un admin est en ligne, false en cas d'erreur. */
    suspend fun adminOnline(): Boolean = try {
        // Any thrown error yields false instead of propagating.
        ApiClient.get("/support/admin/presence")["adminOnline"].bool
    } catch (e: Throwable) { false }
}
