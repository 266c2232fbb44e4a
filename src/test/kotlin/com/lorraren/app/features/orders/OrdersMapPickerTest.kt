/*
 * Exercises the map picker reached from the new-shop form, with Robolectric's Geocoder replaced by
 * PlaceGeocoder so every point resolves to one fixed address. openPickerOnNewShop grants fine
 * location, navigates to the form, feeds one position to each location provider and opens the
 * picker. It waits until the map centres on that position and the address appears. One test
 * confirms that point and checks the form fields and the created shop. The other moves the map
 * first and checks the form receives no address at all.
 */
package com.lorraren.app.features.orders

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.app.design.map.MapPickerFragment
import com.lorraren.app.features.shops.ShopFormFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.osmdroid.views.MapView
import java.util.Locale
import kotlin.math.abs

/**
 * Applies the shadow in each test of this class, so Geocoder.getFromLocation answers from
 * PlaceGeocoder.
 */
@Config(shadows = [OrdersMapPickerTest.PlaceGeocoder::class])
class OrdersMapPickerTest : AppTest() {

    /** The phone's geocoder: every point lies on Rue Joss, Akwa, Douala. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        /**
         * Ignores its arguments, so any point, including one reached by scrolling, gets this
         * single address.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.FRANCE).apply { thoroughfare = "Rue Joss"; subLocality = "Akwa"; locality = "Douala" })
    }

    /**
     * Centre of the MapView inside the MapPickerFragment currently shown, or null while none is
     * shown.
     */
    private fun pickerCenter() = shownIn(activity.supportFragmentManager, MapPickerFragment::class.java)
        ?.view?.findViewById<MapView>(R.id.map)?.mapCenter

    /**
     * Collects every EditText under v depth-first in child order, so the form's fields come out in
     * layout order.
     */
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The form of a new shop, with the picker open at the phone's position and that point's address shown. */
    private fun openPickerOnNewShop(): String {
        val email = launchSignedIn()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click("Compte")
        waitUntil { findText("Mes boutiques") != null }
        click("Mes boutiques")
        waitUntil { findText("Ajouter une boutique") != null }
        click("Ajouter une boutique")
        waitUntil { findText("Placer sur la carte") != null }
        // The phone knows where it is, on each of its providers.
        val lm = shadowOf(activity.getSystemService(LocationManager::class.java))
        // The same position goes to the fused, GPS and network providers, whichever one the picker
        // asks.
        listOf(LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { p ->
            lm.simulateLocation(p, Location(p).apply {
                latitude = 4.0483; longitude = 9.7043; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        click("Placer sur la carte")

        // The map comes to the phone's position, then the address of that point shows.
        waitUntil { pickerCenter()?.let { abs(it.latitude - 4.0483) < 1e-4 && abs(it.longitude - 9.7043) < 1e-4 } == true }
        waitUntil { findText("Rue Joss") != null && findText("Akwa, Douala") != null }
        return email
    }

    @Test
    fun pickerReturnsTheCurrentPointWithItsAddress() {
        val email = openPickerOnNewShop()
        click("Confirmer cet emplacement")
        waitUntil { findText("Position enregistree") != null }

        val fields = edits(shown<ShopFormFragment>()!!.requireView())
        // The first four fields in layout order: the empty label, then city, quarter and street
        // filled from the address.
        assertEquals(listOf("", "Douala", "Akwa", "Rue Joss"), fields.take(4).map { it.text.toString() })
        // Fills the label, which the address leaves empty, so the new shop can be found by it on
        // the server.
        fields[0].setText("Boutique Joss")
        click("Ajouter")
        waitUntil { server.state.shops.values.any { it.label == "Boutique Joss" } }
        val shop = server.state.shops.values.first { it.label == "Boutique Joss" }
        assertEquals(4.0483, shop.latitude!!, 1e-4)
        assertEquals(9.7043, shop.longitude!!, 1e-4)
        assertEquals("Douala", shop.city)
        // The shop belongs to the signed-in user.
        assertEquals(email, server.state.users[shop.userId]!!.email)
    }

    @Test
    fun pointConfirmedBeforeItsAddressComesGivesNoOldAddress() {
        openPickerOnNewShop()
        val map = shownIn(activity.supportFragmentManager, MapPickerFragment::class.java)!!.requireView().findViewById<MapView>(R.id.map)
        // The scroll moves the centre off the resolved point. Confirming right after, before an
        // address for the new centre shows, must not carry the old point's address into the form.
        map.scrollBy(300, 300)
        val moved = map.mapCenter
        click("Confirmer cet emplacement")
        waitUntil { findText("Position enregistree") != null }
        // All four fields stay empty: neither the label nor any part of the old address is filled.
        assertEquals(listOf("", "", "", ""), edits(shown<ShopFormFragment>()!!.requireView()).take(4).map { it.text.toString() })
        // Checks that the scroll really moved the centre, so the empty fields come from a new
        // point.
        assertTrue(abs(moved.latitude - 4.0483) > 1e-4)
    }
}
