/*
 * Tests LocationService.reverseGeocode with Robolectric's Geocoder replaced by AnswerGeocoder,
 * whose static answer is set before each lookup. An empty lookup and a failing lookup must both
 * give null. Otherwise the first line prefers street number and street over featureName, the
 * second is subLocality, and the third prefers locality over subAdminArea.
 */
package com.lorraren.app.core.services

import android.location.Address
import android.location.Geocoder
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationRulesTest.AnswerGeocoder::class])
class LocationRulesTest {

    /** The phone's geocoder answers [answer]; null stands for a failing lookup. */
    @Implements(Geocoder::class)
    class AnswerGeocoder {
        /**
         * One value shared by every lookup; geocode sets it before each call.
         */
        companion object { var answer: List<Address>? = emptyList() }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = answer ?: throw IOException("hors ligne")
    }

    /**
     * Sets the answer, then runs the suspend lookup at fixed coordinates, which the shadow
     * ignores.
     */
    private fun geocode(answer: List<Address>?): LocationService.Address? {
        AnswerGeocoder.answer = answer
        return runBlocking { LocationService.reverseGeocode(ApplicationProvider.getApplicationContext(), 4.05, 9.7) }
    }

    @Test
    fun reverseGeocodeGivesNullWithoutAnswerAndFallsBackOnFeatureAndArea() {
        assertNull(geocode(emptyList()))
        // null makes the shadow throw IOException, which reverseGeocode must turn into null.
        assertNull(geocode(null))
        assertEquals(LocationService.Address("Marche Central", "", "Wouri"),
            geocode(listOf(Address(Locale.FRANCE).apply { featureName = "Marche Central"; subAdminArea = "Wouri" })))
        // When a street number and name are present they form the first line, and featureName is
        // ignored.
        assertEquals(LocationService.Address("12 Rue Joss", "Akwa", "Douala"), geocode(listOf(Address(Locale.FRANCE).apply {
            featureName = "Ici"; subThoroughfare = "12"; thoroughfare = "Rue Joss"; subLocality = "Akwa"; locality = "Douala"; subAdminArea = "Wouri"
        })))
    }
}
