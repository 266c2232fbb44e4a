/*
 * Seeds an in-transit order and waits until the app holds a realtime connection for that user,
 * then moves the order to DELIVERING on the server. The arrival dialog must appear, and its
 * positive button must open that order's detail showing the reception button.
 */
package com.lorraren.app.features.orders

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorraren.app.AppTest
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OrdersArrivalTest : AppTest() {

    @Test
    fun deliveringUpdateOpensArrivalDialogThenTheOrder() {
        val email = launchSignedIn()
        val o = seedOrder(email, "IN_TRANSIT")
        waitUntil { server.realtime.connectedUsers().contains(o.userId) }

        server.setOrderStatus(o.id, "DELIVERING")
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && findText("Votre livreur est sur place") != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { shown<OrderDetailFragment>() != null && o.number in texts() && findText("Confirmer la reception") != null }
    }
}
