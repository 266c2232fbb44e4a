/*
 * Checks the notification store against a local MockApi, and the notification screen inside the
 * running app. The first test parses notifications whose targets are missing, nested under data or
 * given under several keys. It also shows that the unread count and mark-all-read keep the last
 * known count when the server answers 500. The second test seeds one notification with no target
 * and one carrying both a ticket and an order, and checks that tapping the second opens the ticket
 * chat.
 */
package com.lorraren.app.features.notifications

import com.lorraren.app.AppTest
import com.lorraren.app.core.network.MockApi
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.support.SupportService
import com.lorraren.app.features.support.TicketChatFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

class NotificationsRulesTest : AppTest() {

    @Test
    fun parsesTargetsAndKeepsLastCountWhenTheServerFails() = runBlocking<Unit> {
        val api = MockApi().start()
        try {
            api.on("GET /notifications", 200 to """{"data":[{"id":"n1","type":"delivery","data":{"deliveryId":"77"}},
                {"id":"n2","createdAt":"2024-03-01T10:00:00Z","data":{"orderId":"12","deliveryId":"77","ticketId":"5"}}]}""")
            val (n1, n2) = NotificationStore.list()
            // n1 holds only a deliveryId, yet its orderId reads 77, so the delivery id fills a
            // missing order id.
            assertEquals("77", n1.orderId)
            assertNull(n1.ticketId)
            // With no createdAt in the payload, the date is the time of parsing, within a minute.
            assertTrue(abs(n1.createdAt.time - System.currentTimeMillis()) < 60_000)
            // When both are given, the explicit orderId 12 wins over the deliveryId 77.
            assertEquals("12" to "5", n2.orderId to n2.ticketId)

            // Responses are served in queue order: the first call gets 3, and the second gets a
            // 500 that must leave 3 in place.
            api.on("GET /notifications/unread-count", 200 to """{"count":3}""", 500 to "{}")
            NotificationStore.refreshUnread()
            NotificationStore.refreshUnread()
            assertEquals(3, NotificationStore.unread.value)
            api.on("PATCH /notifications/read-all", 500 to "{}", 200 to "{}")
            // The first PATCH fails with 500 and runCatching swallows the error, so the count
            // stays at 3 until the second call succeeds.
            runCatching { NotificationStore.markAllRead() }
            assertEquals(3, NotificationStore.unread.value)
            NotificationStore.markAllRead()
            assertEquals(0, NotificationStore.unread.value)
        } finally {
            api.stop()
        }
    }

    @Test
    fun openingGoesToTheTicketBeforeTheOrderAndOneWithoutTargetStays() {
        val email = launchSignedIn()
        val userId = server.state.user(email)!!.id
        val ticketId = runBlocking { SupportService.create("Colis abime", "Carton ouvert", "delivery") }
        val plain = server.notify(userId, "kyc", "Alerte sans lien", "")
        server.notify(userId, "support", "Reponse avec ticket", "", mapOf("ticketId" to ticketId, "orderId" to "1"))

        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Notifications")
        waitUntil { current() is NotificationsFragment && findText("Reponse avec ticket") != null }
        click("Alerte sans lien")
        // A notification with no target is only marked read when tapped; the half-second idle lets
        // any navigation happen before checking the list is still shown.
        waitUntil { plain.isRead }
        idle(500)
        assertTrue(current() is NotificationsFragment)
        click("Reponse avec ticket")
        waitUntil { current() is TicketChatFragment && findText("Carton ouvert") != null }
    }
}
