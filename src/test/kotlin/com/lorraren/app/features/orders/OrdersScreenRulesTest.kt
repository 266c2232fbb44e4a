/*
 * Screen-level rules for the orders list and detail, run in the full app. It checks how the status
 * filters group orders. It checks that search matches a number or the address regardless of case
 * and surrounding spaces, while the live banner ignores the search, and that re-rendering keeps a
 * single banner pulse. A cancel the server refuses must leave the order in place with the server's
 * message. Only a DELIVERING status, in any letter case, may open the arrival dialog.
 */
package com.lorraren.app.features.orders

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorraren.app.AppTest
import com.lorraren.app.core.services.RealtimeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrdersScreenRulesTest : AppTest() {

    @Test
    fun filtersGroupStatusesAndSearchMatchesNumberOrAddressWhileTheBannerIgnoresSearch() {
        // Five orders: the first is only created, and each of the others is moved to one status.
        val all = launchWithOrders(listOf(), listOf("IN_TRANSIT"), listOf("DELIVERED"), listOf("CANCELLED"), listOf("PROBLEMATIC"))
        val (created, transit, _, cancelled, problem) = all
        // The seeded orders whose numbers are on screen, in seeding order, so whole lists compare
        // directly.
        fun shown() = texts().let { t -> all.filter { it.number in t } }
        click("Commandes")
        waitUntil { shown() == all }

        click("En cours")
        waitUntil { shown() == listOf(created, transit) }
        // Problematic orders count as cancelled, and this filter hides the live banner.
        click("Annulees")
        waitUntil { shown() == listOf(cancelled, problem) }
        assertNull(findText("Commande en route"))

        click("Toutes")
        val query = shown<OrdersFragment>()!!.b.query
        // A lowercase number still finds the cancelled order, and the in-transit one stays because
        // the banner ignores the search.
        query.setText(cancelled.number.lowercase())
        waitUntil { shown() == listOf(transit, cancelled) }
        assertNotNull(findText("Commande en route"))
        // Padded uppercase JOSS matches the street word every seeded address contains, so all five
        // show.
        query.setText(" JOSS ")
        waitUntil { shown() == all }
        // A word no order holds empties the list, yet the banner keeps the in-transit number on
        // screen beside the empty-state text.
        query.setText("Bonamoussadi")
        waitUntil { shown() == listOf(transit) && findText("Rien ici") != null }

        // Each render drops the old banner, and its pulse with it: one pulse runs.
        query.setText("")
        // Lets the current banner's pulse start before running animations are counted.
        idle(1000)
        val running = animations()
        // Six renders later, the count has grown by exactly one rather than by one per render, so
        // old pulses do not pile up.
        repeat(3) { query.setText("TAF"); query.setText("") }
        assertEquals(running + 1, animations())
    }

    @Test
    fun cancelRefusedByTheServerShowsItsMessageAndKeepsTheOrder() {
        val (o) = launchWithOrders(listOf("PREPARING"))
        click("Commandes")
        waitUntil { o.number in texts() }
        click(o.number)
        waitUntil { findText(o.items[0].name) != null && findText("Annuler la commande") != null }
        // The order moved on at the warehouse without the app hearing of it.
        synchronized(server.state) { o.status = "READY_FOR_DELIVERY" }

        click("Annuler la commande")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Cette commande ne peut plus etre annulee" }
        // After the refusal toast, idling gives the screen time to show a cancelled state if it
        // wrongly did.
        idle(500)
        assertNull(findText("Cette commande a ete annulee."))
        assertNotNull(findText("Annuler la commande"))
        assertEquals("READY_FOR_DELIVERY", server.state.orders[o.id]!!.status)
    }

    @Test
    fun onlyADeliveringUpdateInAnyCaseOpensTheArrivalDialog() {
        val email = launchSignedIn()
        val o = seedOrder(email, "PREPARING")
        waitUntil { server.realtime.connectedUsers().contains(o.userId) }
        val seen = mutableListOf<String>()
        // An extra listener records each order_update status the app receives, so the test knows
        // IN_TRANSIT arrived before checking that no dialog shows. The finally block removes it.
        val counter = RealtimeService.on("order_update") { seen += it["status"].stringValue }
        try {
            server.setOrderStatus(o.id, "IN_TRANSIT")
            waitUntil { "IN_TRANSIT" in seen }
            assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)

            // A hand-sent lowercase delivering must still open the arrival dialog.
            server.sendEvent(o.userId, "order_update", JSONObject().put("orderId", o.id).put("status", "delivering"))
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && findText("Votre livreur est sur place") != null }
        } finally {
            RealtimeService.off("order_update", counter)
        }
    }
}
