/*
 * Gives the device position, and a street, quarter and city for a coordinate, using the platform
 * LocationManager and Geocoder. currentLocation needs hasPermission to pass before it asks any
 * provider. reverseGeocode stands alone and runs on the IO dispatcher. Both return null when
 * permission, a provider, a fix or a geocoder match is missing.
 */
package com.lorraren.app.core.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Position de l'appareil et adresse d'un point, par les services de localisation de la plateforme. */
object LocationService {
    data class Address(val street: String, val quarter: String, val city: String)

    suspend fun reverseGeocode(context: Context, latitude: Double, longitude: Double): Address? = withContext(Dispatchers.IO) {
        /**
         * A geocoder exception and an empty result both end as null, so no Address is built.
         */
        runCatching {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.FRANCE).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        }.getOrNull()?.let { a ->
            val street = listOfNotNull(a.subThoroughfare, a.thoroughfare).joinToString(" ").ifEmpty { a.featureName.orEmpty() }
            // The street joins number and name, so "12" and "Main Street" give "12 Main Street",
            // else it uses the feature name. The city falls back to the sub-admin area, and absent
            // parts become empty strings.
            Address(street, a.subLocality.orEmpty(), a.locality ?: a.subAdminArea.orEmpty())
        }
    }

    /**
     * Either fine or coarse location is enough.
     */
    fun hasPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** A fresh fix from the first enabled provider, else its last known position; null without permission or provider. */
    @Suppress("MissingPermission")
    suspend fun currentLocation(context: Context): Location? {
        if (!hasPermission(context)) return null
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        // Providers are tried in the order fused, GPS, network, and a check that throws counts as
        // disabled.
        val provider = listOf(LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) } ?: return null
        // After 10 000 ms the request is cancelled through the signal. A timeout and a null fix
        // both fall back to the chosen provider's last known position.
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { cont ->
                val signal = CancellationSignal()
                cont.invokeOnCancellation { signal.cancel() }
                // The callback runs on the main executor and resumes with the fix as delivered,
                // which may be null.
                LocationManagerCompat.getCurrentLocation(manager, provider, signal, ContextCompat.getMainExecutor(context)) {
                    cont.resume(it)
                }
            }
        } ?: runCatching { manager.getLastKnownLocation(provider) }.getOrNull()
    }
}
