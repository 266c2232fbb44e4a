/*
 * Opens an order's detail from the list and checks that server-side changes arrive through the
 * realtime connection, with no manual reload. One advance shows step 2 of 6, and DELIVERING offers
 * reception confirmation. Confirming records clientConfirmedAt and moves the order to DELIVERED on
 * the server.
 */
package com.lorraren.app.features.orders

import com.lorraren.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class OrdersDetailTest : AppTest() {

    @Test
    fun statusChangesArriveLiveAndReceptionIsConfirmed() {
        val (o) = launchWithOrders(listOf())
        click("Commandes")
        waitUntil { o.number in texts() }
        click(o.number)
        waitUntil { findText(o.items[0].name) != null }
        waitUntil { server.realtime.connectedUsers().contains(o.userId) }

        // No reload by hand: the detail refreshes on the order_update the stand-in raises.
        server.advanceOrder(o.id)
        waitUntil { findText("Etape 2 sur 6") != null }
        server.setOrderStatus(o.id, "DELIVERING")
        waitUntil { findText("Confirmer la reception") != null }

        click("Confirmer la reception")
        waitUntil { findText("Reception confirmee") != null }
        assertNotNull(server.state.orders[o.id]!!.clientConfirmedAt)
        assertEquals("DELIVERED", server.state.orders[o.id]!!.status)
    }
}
