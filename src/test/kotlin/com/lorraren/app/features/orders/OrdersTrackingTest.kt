/*
 * Opens live tracking from the in-transit banner of a seeded order, and checks that the driver
 * name and an arrival time appear with the driver marker at the warehouse latitude. Once the app
 * subscribes to the order's tracking channel, the driver is moved on the server and the marker
 * must follow.
 */
package com.lorraren.app.features.orders

import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.stub.StubOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class OrdersTrackingTest : AppTest() {

    /**
     * The driver marker is taken as the first Marker on the map without a title.
     */
    private fun driverMarker(): Marker? = shown<LiveTrackingFragment>()!!.requireView().findViewById<MapView>(R.id.map)
        .overlays.filterIsInstance<Marker>().firstOrNull { it.title == null }

    @Test
    fun driverMovesOnRealtimeFramesAndRouteGivesEta() {
        val (o) = launchWithOrders(listOf("IN_TRANSIT"))
        click("Commandes")
        waitUntil { findText("Commande en route") != null }
        click("Commande en route")

        waitUntil { shown<LiveTrackingFragment>() != null && findText("Arrivee dans") != null }
        assertNotNull(findText(o.driverName!!))
        assertEquals(StubOrder.WAREHOUSE_LAT, driverMarker()!!.position.latitude, 1e-6)

        // Moving the driver before the subscription exists could send a frame nobody receives.
        waitUntil { server.realtime.subscribers("order:${o.id}:tracking") == 1 }
        server.moveDriver(o.id, 4.0480, 9.7300)
        waitUntil { driverMarker()!!.position.let { Math.abs(it.latitude - 4.0480) < 1e-6 && Math.abs(it.longitude - 9.7300) < 1e-6 } }
    }
}
