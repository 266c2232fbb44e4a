/*
 * Checks that an order's notifications reach the notifications screen with the right unread count.
 * The order is created through the repository, with no cart or checkout screens, and is advanced
 * twice on the server. The test then compares the unread count in NotificationStore with what the
 * server holds. Opening one notification lowers the count by one, and "Tout lire" brings it to
 * zero on both sides.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.notifications.NotificationStore
import com.lorraren.app.features.notifications.NotificationsFragment
import com.lorraren.app.features.orders.OrderDetailFragment
import com.lorraren.app.features.orders.OrderRepository
import com.lorraren.app.features.profile.AccountFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 23: notifications raised by an order are listed with the unread count; opening one marks it read,
 *  mark-all-read clears the count. */
class AccountNotificationsTest : AppTest() {

    @Test
    fun orderNotificationsUnreadAndMarkAllRead() {
        val email = launchSignedIn()
        val userId = server.state.user(email)!!.id
        val product = server.state.products.values.first { it.stock > 0 }
        // runBlocking waits for the created order's id, which the server calls below need; the
        // line is one unit of the product at its server price.
        val orderId = runBlocking {
            OrderRepository.create(listOf(CartItem(product.id, product.name, "", product.price, 1, null, null)),
                "Awa Ngono", "690000000", "Akwa", email, 4.05, 9.7)
        }
        // Together with creation, these two steps are expected to leave exactly three
        // notifications for this user, as asserted below.
        server.advanceOrder(orderId)
        server.advanceOrder(orderId)

        click("Compte")
        waitUntil { current() is AccountFragment }
        val raised = server.state.notifications.count { it.userId == userId }
        assertEquals(3, raised)
        click("Notifications")
        // The store's unread count must match the server's count, so all three start unread.
        waitUntil { current() is NotificationsFragment && NotificationStore.unread.value == raised }
        assertEquals(raised, texts().count { it.startsWith("Commande TAF-") })

        // Opening the "en preparation" notification goes to its order and marks only that one
        // read: 3 becomes 2.
        click("en preparation")
        waitUntil { current() is OrderDetailFragment && NotificationStore.unread.value == raised - 1 }
        back()
        // "Tout lire" must bring the store to 0 and set isRead on every one of this user's
        // notifications on the server.
        click("Tout lire")
        waitUntil { NotificationStore.unread.value == 0 }
        assertTrue(server.state.notifications.filter { it.userId == userId }.all { it.isRead })
        back()
        waitUntil { current() is AccountFragment }
    }
}
