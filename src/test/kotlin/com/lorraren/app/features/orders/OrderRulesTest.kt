/*
 * Robolectric unit tests for the order model: how API status strings map to OrderStatus, and which
 * flags and step each status carries. Order.from chooses between primary and fallback JSON keys,
 * and the tests pin which one wins. They also cover when reception is awaited, how driver updates
 * merge into the held Driver, and that an order survives a Parcel round trip. The driver card is
 * inflated in a bare Activity under the app theme and bound with bindDriver.
 */
package com.lorraren.app.features.orders

import android.app.Activity
import android.os.Parcel
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.lorraren.app.R
import com.lorraren.app.core.network.Json
import com.lorraren.app.databinding.ViewDriverCardBinding
import com.lorraren.app.features.orders.OrderStatus.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {

    /**
     * Parses raw JSON text and builds the Order the same way the app does from an API body.
     */
    private fun order(json: String) = Order.from(Json.parse(json))

    @Test
    fun apiStatusesMapIgnoringCaseWithAliasesAndUnknownAsReceived() {
        // Inputs pair by position with the expected list: updated maps to PREPARING,
        // ready_for_delivery to READY, and both the unknown SHIPPED and null fall back to
        // RECEIVED.
        val mapped = listOf("CREATED", "updated", "Preparing", "VALIDATED", "ready_for_delivery", "in_transit",
            "Delivering", "DELIVERED", "problematic", "CANCELLED", "SHIPPED", null).map { OrderStatus.fromApi(it) }
        assertEquals(listOf(RECEIVED, PREPARING, PREPARING, READY, READY, IN_TRANSIT,
            DELIVERING, DELIVERED, PROBLEMATIC, CANCELLED, RECEIVED, RECEIVED), mapped)
    }

    @Test
    fun onlyTheRightStatusesAreTrackableCancellableOrActiveAndStoppedOnesSitAtStepZero() {
        assertEquals(listOf(IN_TRANSIT, DELIVERING), OrderStatus.entries.filter { it.isTrackable })
        assertEquals(listOf(RECEIVED, PREPARING), OrderStatus.entries.filter { it.isCancellable })
        assertEquals(listOf(RECEIVED, PREPARING, READY, IN_TRANSIT, DELIVERING), OrderStatus.entries.filter { it.isActive })
        // Steps run from 0 to 5 over the first six entries in declaration order, and the last two
        // entries sit at 0.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 0, 0), OrderStatus.entries.map { it.step })
    }

    @Test
    fun fallbackKeysFillMissingFieldsAndLoseToThePrimaryOnes() {
        // Only fallback keys are used here: productPrice for the total, validatedAt and arrivedAt
        // for the READY and DELIVERING dates, driverLatitude and driverLongitude for the driver,
        // and point for the destination. The blank driverName and clientConfirmedAt count as
        // absent.
        val fallback = order("""{"id":"a1b2c3d4","status":"IN_TRANSIT","productPrice":"12500","createdAt":"2026-12-01T10:00:00Z",
            "validatedAt":"2026-12-01T12:00:00Z","arrivedAt":"2026-12-01T15:00:00Z","driverName":" ",
            "driverLatitude":4.05,"driverLongitude":9.7,"point":{"latitude":4.06,"longitude":9.76},
            "warehouse":{"latitude":0,"longitude":9.7},"clientConfirmedAt":" "}""")
        // createdAt also dates the RECEIVED step when receivedAt is missing, so the map holds
        // exactly three entries.
        assertEquals(mapOf(RECEIVED to fallback.createdAt, READY to Json.parseDate("2026-12-01T12:00:00Z"),
            DELIVERING to Json.parseDate("2026-12-01T15:00:00Z")), fallback.stepDates)
        assertEquals(12500.0, fallback.total, 0.0)
        // The blank name leaves the Driver name unset, so only the two coordinates differ from a
        // default Driver.
        assertEquals(Driver(latitude = 4.05, longitude = 9.7), fallback.driver)
        assertTrue(fallback.hasDestination)
        // A zero coordinate counts as missing, and a lone coordinate cannot be placed.
        assertFalse(fallback.hasWarehouse)
        assertFalse(fallback.receptionConfirmed)

        // Every field is given twice and the primary key must win each time: soldPrice 9000 over
        // productPrice, receivedAt, readyAt and deliveringAt over their fallbacks, driverLat over
        // driverLatitude, and destLat over point.
        val primary = order("""{"id":"p","status":"DELIVERING","soldPrice":9000,"productPrice":12500,
            "receivedAt":"2026-12-01","createdAt":"2026-11-30","readyAt":"2026-12-02","validatedAt":"2026-11-30",
            "deliveringAt":"2026-12-03","arrivedAt":"2026-11-30","driverLat":1.5,"driverLatitude":2.5,
            "destLat":3.5,"point":{"latitude":4.5,"longitude":9.5},"clientConfirmedAt":"2026-12-03"}""")
        assertEquals(listOf("2026-12-01", "2026-12-02", "2026-12-03").map { Json.parseDate(it) },
            listOf(RECEIVED, READY, DELIVERING).map { primary.stepDates[it] })
        assertEquals(9000.0, primary.total, 0.0)
        assertEquals(1.5, primary.driver.latitude!!, 0.0)
        assertEquals(3.5, primary.destLat!!, 0.0)
        // A non-blank clientConfirmedAt marks reception confirmed, where the blank one above did
        // not.
        assertTrue(primary.receptionConfirmed)

        // Without any date the creation time becomes now, yet no step is dated.
        val bare = Order.stub("z")
        assertTrue(System.currentTimeMillis() - bare.createdAt.time < 60_000)
        assertTrue(bare.stepDates.isEmpty())
    }

    @Test
    fun receptionIsAwaitedOnlyOnArrivalOrDeliveryUntilConfirmed() {
        val o = Order.stub("r")
        // Across every status, only DELIVERING and DELIVERED await reception while it is
        // unconfirmed.
        assertEquals(listOf(DELIVERING, DELIVERED), OrderStatus.entries.filter { o.copy(status = it).awaitsReception })
        assertFalse(o.copy(status = DELIVERING, receptionConfirmed = true).awaitsReception)
    }

    @Test
    fun driverUpdatesReadTheNestedObjectOrTheTopLevelAndKeepWhatTheyLack() {
        val o = order("""{"id":"o1","status":"IN_TRANSIT","driverName":"Jean","driverPhone":"+237 690",
            "vehiclePlateNumber":"LT 1","driverLatitude":4.0,"driverLongitude":9.0}""")
        // Top-level update: latitude 4.1 replaces 4.0, longitude 0 counts as missing so 9.0 stays,
        // and name, phone and plate are kept.
        o.applyDriver(Json.parse("""{"orderId":"o1","latitude":4.1,"longitude":0}"""))
        assertEquals(Driver("Jean", "+237 690", 4.1, 9.0, plateNumber = "LT 1"), o.driver)

        // With a nested driver object, its name, vehiclePlate and longitude apply, but the
        // top-level latitude 5.0 is ignored, so latitude stays 4.1.
        o.applyDriver(Json.parse("""{"latitude":5.0,"driver":{"driverName":"Paul","vehiclePlate":"CE 2","longitude":9.5}}"""))
        assertEquals(Driver("Paul", "+237 690", 4.1, 9.5, plateNumber = "CE 2"), o.driver)
    }

    @Test
    fun parcelRoundTripKeepsMissingCoordinatesAndStepOrder() {
        // A sparse order: destLng is set without destLat, and the step dates appear in the JSON
        // out of step order. The round trip must keep both the null latitude and the key order of
        // stepDates.
        val o = order("""{"id":"p1","status":"DELIVERED","soldPrice":500,"itemCount":2,"createdAt":"2026-12-01",
            "deliveryDate":"2026-12-04","address":"Rue Joss","destLng":9.7,"driverLongitude":9.1,"driverName":"Jean",
            "vehicleColor":"Bleu","deliveredAt":"2026-12-03","preparingAt":"2026-12-02","clientConfirmedAt":"x","clientIssue":"Carton abime"}""")
        val p = Parcel.obtain()
        o.writeToParcel(p, 0)
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        p.setDataPosition(0)
        val back = Order.CREATOR.createFromParcel(p)
        p.recycle()
        assertEquals(o, back)
        assertNull(back.destLat)
        assertEquals(o.stepDates.keys.toList(), back.stepDates.keys.toList())
    }

    @Test
    fun driverCardFallsBackOnMissingPartsAndDialsTheNumberWithoutSpaces() {
        val host = Robolectric.buildActivity(Activity::class.java).get()
        val v = ViewDriverCardBinding.inflate(LayoutInflater.from(ContextThemeWrapper(host, R.style.Theme_Lorraren)))
        // A blank phone and no other data: the name and vehicle fall back to default texts and the
        // call button is hidden.
        bindDriver(v, Driver(phone = "   "))
        assertEquals("Votre livreur" to "Livreur Lorraren", v.name.text.toString() to v.vehicle.text.toString())
        assertEquals(View.GONE, v.call.visibility)

        bindDriver(v, Driver("Jean", "+237 690 12", vehicleBrand = "Toyota", vehicleColor = "Blanc", plateNumber = "LT 1"))
        // Brand and colour are joined by a space, then a middle dot precedes the plate.
        assertEquals("Toyota Blanc \u00b7 LT 1", v.vehicle.text.toString())
        assertEquals(View.VISIBLE, v.call.visibility)
        v.call.performClick()
        // The click starts an activity whose tel: URI holds the number with every space removed.
        assertEquals("tel:+23769012", shadowOf(host).nextStartedActivity.data.toString())
    }
}
