/*
 * Seeds one fresh order and one delivered order, and checks that the delivered filter hides the
 * open one. It then opens the open order's detail, where its line shows a quantity of 2 and the
 * received label. Finally it cancels the order through the confirmation dialog, after which the
 * server holds CANCELLED.
 */
package com.lorraren.app.features.orders

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorraren.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OrdersListTest : AppTest() {

    @Test
    fun listFiltersThenDetailShowsLinesAndCancels() {
        val (open, delivered) = launchWithOrders(listOf(), listOf("DELIVERED"))

        click("Commandes")
        waitUntil { open.number in texts() && delivered.number in texts() }
        click("Livrees")
        waitUntil { open.number !in texts() && delivered.number in texts() }
        click("Toutes")
        click(open.number)

        waitUntil { shown<OrderDetailFragment>() != null && findText(open.items[0].name) != null }
        assertNotNull(findText("2 \u00d7"))
        assertNotNull(findText("Recue"))

        click("Annuler la commande")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { findText("Cette commande a ete annulee.") != null }
        assertEquals("CANCELLED", server.state.orders[open.id]!!.status)
    }
}
