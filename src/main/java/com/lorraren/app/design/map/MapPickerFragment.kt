/*
 * Shows a full-screen map dialog where the user pans the map under a fixed pin. Each scroll or
 * zoom lifts the pin and dims the address. A finger lift or a 350 ms pause drops the pin and
 * starts a delayed reverse geocode of the map center. One shared geocodeJob holds either the pause
 * timer or the lookup, so new movement cancels whatever is pending. Confirm posts the center and
 * the last resolved address under RESULT_KEY to the manager where show() registered its listener.
 */
package com.lorraren.app.design.map

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lorraren.app.R
import com.lorraren.app.core.services.LocationService
import com.lorraren.app.databinding.FragmentMapPickerBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.col
import com.lorraren.app.design.glass
import com.lorraren.app.design.oval
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint

/**
 * Carte plein ecran pour choisir un point exact : le pin reste au centre, l'adresse du point est resolue
 * a l'arret de la carte, et le point confirme est rendu avec son adresse.
 */
class MapPickerFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Coroutines and posted callbacks check
     * it before touching views.
     */
    private var _b: FragmentMapPickerBinding? = null
    private val b get() = _b!!
    /**
     * Set by the first onMove of a gesture and cleared by settle, so the lift and drop animations
     * run once per gesture.
     */
    private var moving = false
    private var address: LocationService.Address? = null
    /**
     * Holds the pause timer from onMove or the lookup from resolveAddress; cancelling it stops
     * whichever is pending.
     */
    private var geocodeJob: Job? = null

    /**
     * Registered as a field initializer because launchers must exist before the fragment starts.
     * Either fine or coarse being granted is enough to try locating.
     */
    private val permission: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted.values.any { it }) locate()
        else Toasts.error(activity, "Localisation indisponible. Autorisez-la dans Reglages.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Lorraren)
    }

    /**
     * Edge-to-edge window: the map draws under the system bars, and the insets listener below pads
     * the top bar and lifts the card instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window?.let { w ->
                WindowCompat.setDecorFitsSystemWindows(w, false)
                w.setWindowAnimations(android.R.style.Animation_InputMethod)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentMapPickerBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        Maps.setup(b.map)
        b.card.background = ctx.glass(30)
        b.addrIcon.background = ctx.oval(col(ctx, R.color.brand_soft))

        ViewCompat.setOnApplyWindowInsetsListener(b.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Status bar height plus half the spacing dimen; the card sits 8 dp above the
            // navigation bar, for example 22 px at density 2.75.
            b.top.updatePadding(top = bars.top + ctx.resources.getDimensionPixelSize(R.dimen.spacing) / 2)
            (b.card.layoutParams as ViewGroup.MarginLayoutParams)
                .bottomMargin = bars.bottom + (8 * ctx.resources.displayMetrics.density).toInt()
            insets
        }

        // containsKey is checked because getDouble returns 0.0 for a missing key, which would be a
        // real coordinate.
        val lat = arguments?.takeIf { it.containsKey("lat") }?.getDouble("lat")
        val lng = arguments?.takeIf { it.containsKey("lng") }?.getDouble("lng")
        b.map.controller.setZoom(17.0)
        b.map.controller.setCenter(GeoPoint(lat ?: 4.0511, lng ?: 9.7679))

        // Le pin se souleve pendant le mouvement et retombe au relachement.
        b.map.addMapListener(object : MapListener {
            // Returning false leaves the events unconsumed.
            override fun onScroll(event: ScrollEvent?): Boolean { onMove(); return false }
            override fun onZoom(event: ZoomEvent?): Boolean { onMove(); return false }
        })
        // Settles right on finger lift instead of waiting for the pause timer; returning false
        // lets the map still handle the touch.
        b.map.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_UP) settle()
            false
        }

        b.close.setOnClickListener { dismiss() }
        b.locate.setOnClickListener { requestLocate() }
        b.confirm.setOnClickListener {
            Haptics.success(it)
            // If the map moved after the last lookup, address is null and the result carries null
            // street, quarter and city.
            val c = b.map.mapCenter
            // On restitue le point pose et l'adresse resolue pour ce point.
            parentFragmentManager.setFragmentResult(RESULT_KEY, bundleOf(
                "lat" to c.latitude, "lng" to c.longitude,
                "street" to address?.street, "quarter" to address?.quarter, "city" to address?.city,
            ))
            dismiss()
        }

        // With no starting point the device location is used; otherwise the given point is
        // geocoded.
        if (lat == null) requestLocate() else resolveAddress()
    }

    /**
     * Every scroll or zoom event clears the address and restarts the 350 ms timer, so settle runs
     * only once events stop for that long.
     */
    private fun onMove() {
        if (!moving) {
            moving = true
            b.pin.animate().translationY(-24f).setDuration(150).start()
            b.pinShadow.animate().scaleX(0.6f).setDuration(150).start()
            b.street.alpha = 0.4f
            b.area.alpha = 0.4f
        }
        // The address belongs to the point the map has left; the new one comes with the next lookup.
        address = null
        geocodeJob?.cancel()
        geocodeJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(350)
            settle()
        }
    }

    private fun settle() {
        // A second call, such as a finger lift after the timer already fired, does nothing.
        if (!moving) return
        moving = false
        b.pin.animate().translationY(0f).setDuration(260)
            .setInterpolator(OvershootInterpolator(2f)).start()
        b.pinShadow.animate().scaleX(1f).setDuration(200).start()
        resolveAddress()
    }

    private fun resolveAddress() {
        // Cancels the timer or an older lookup, so only the newest center's result is applied.
        geocodeJob?.cancel()
        // Read before the 250 ms delay, so the lookup targets the point where the map stopped.
        val c = b.map.mapCenter
        geocodeJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(250)
            val addr = LocationService.reverseGeocode(requireContext(), c.latitude, c.longitude)
            // The view may have been torn down while the lookup ran.
            if (_b == null) return@launch
            address = addr
            // A null address or an empty street shows the placeholder.
            b.street.text = addr?.street?.ifEmpty { null } ?: "Position choisie"
            // Quarter "Q" and city "C" give "Q, C". If both are empty, the join gives "", which
            // ifEmpty turns into null, so the fallback shows.
            val area = addr?.let { listOf(it.quarter, it.city).filter { s -> s.isNotEmpty() }.joinToString(", ") }
                ?.ifEmpty { null }
            b.area.text = area ?: "Le repere indique l'emplacement de votre boutique"
            b.street.animate().alpha(1f).setDuration(200).start()
            b.area.animate().alpha(1f).setDuration(200).start()
        }
    }

    private fun requestLocate() {
        if (LocationService.hasPermission(requireContext())) locate()
        else permission.launch(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ))
    }

    private fun locate() {
        viewLifecycleOwner.lifecycleScope.launch {
            // With no location the map stays where it is.
            val loc = LocationService.currentLocation(requireContext()) ?: run {
                Toasts.error(activity, "Localisation indisponible. Autorisez-la dans Reglages.")
                return@launch
            }
            // The 700 ms post runs after the 600 ms animation, and the binding check covers a view
            // destroyed meanwhile.
            b.map.controller.animateTo(GeoPoint(loc.latitude, loc.longitude), 17.5, 600L)
            // On relance la resolution de l'adresse une fois l'animation terminee.
            b.map.postDelayed({ if (_b != null) resolveAddress() }, 700L)
        }
    }

    /**
     * The map view needs the fragment's resume and pause forwarded to it.
     */
    override fun onResume() { super.onResume(); b.map.onResume() }
    override fun onPause() { b.map.onPause(); super.onPause() }
    override fun onDestroyView() { _b = null; super.onDestroyView() }

    companion object {
        const val RESULT_KEY = "map_pick"

        /** Ouvre la carte et rend le point choisi avec son adresse. */
        fun show(host: Fragment, lat: Double?, lng: Double?, onPick: (Double?, Double?, LocationService.Address?) -> Unit) {
            // Registered on the same manager the dialog is shown in, so the dialog's
            // parentFragmentManager result reaches this listener. It is tied to the host's view
            // lifecycle.
            host.childFragmentManager.setFragmentResultListener(RESULT_KEY, host.viewLifecycleOwner) { _, r ->
                val addr = if (r.getString("street") == null && r.getString("city") == null) null
                    else LocationService.Address(r.getString("street") ?: "", r.getString("quarter") ?: "", r.getString("city") ?: "")
                // The result always contains lat and lng, even though the callback types allow
                // null.
                onPick(r.getDouble("lat"), r.getDouble("lng"), addr)
            }
            MapPickerFragment().apply {
                arguments = Bundle().apply {
                    // Both coordinates are needed; passing only one leads to the device location
                    // lookup.
                    if (lat != null && lng != null) { putDouble("lat", lat); putDouble("lng", lng) }
                }
            }.show(host.childFragmentManager, "map")
        }
    }
}
