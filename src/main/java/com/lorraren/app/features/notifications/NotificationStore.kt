/*
 * Keeps the unread-notification count as a StateFlow that any screen can observe, and wraps the
 * notification API calls. refreshUnread swallows errors and keeps the last count. markRead
 * re-reads the count from the server, while markAllRead sets it to zero locally once the PATCH
 * returns without throwing.
 */
package com.lorraren.app.features.notifications

import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Notifications de l'utilisateur + compteur non lus (cloche, compte). */
object NotificationStore {

    private val count = MutableStateFlow(0)
    /**
     * Exposes the mutable flow read-only, so only this object can change the count.
     */
    val unread: StateFlow<Int> get() = count

    /** Relit le compteur ; une erreur garde la valeur courante. */
    suspend fun refreshUnread() {
        runCatching { ApiClient.get(ApiEndpoints.NOTIFICATION_UNREAD_COUNT) }
            .getOrNull()?.let { count.value = it["count"].intValue }
    }

    suspend fun list(): List<AppNotification> =
        ApiClient.get(ApiEndpoints.NOTIFICATIONS)["data"].array.map { AppNotification.from(it) }

    suspend fun markRead(id: String) {
        ApiClient.patch(ApiEndpoints.notificationRead(id))
        refreshUnread()
    }

    suspend fun markAllRead() {
        ApiClient.patch(ApiEndpoints.NOTIFICATION_READ_ALL)
        count.value = 0
    }
}
