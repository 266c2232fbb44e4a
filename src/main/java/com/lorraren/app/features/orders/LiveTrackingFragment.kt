/*
 * Shows one order's driver on an osmdroid map, merging two position feeds (realtime frames and a
 * repeating repository fetch) into the same mutable Order and sending both through onDriverMoved.
 * Each move redraws the marker, status and driver card in render, and launches updateRoute, which
 * asks a routing server for a road path and stores its distance and duration. render reads those
 * two stored values to build the ETA text, and fit frames the map around the driver, the pins and
 * the route. The realtime room and listener are taken in onBind and released in onDestroyView.
 */
package com.lorraren.app.features.orders

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentTrackingBinding
import com.lorraren.app.databinding.ViewDriverCardBinding
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.glass
import com.lorraren.app.design.map.Maps
import com.lorraren.app.design.style
import com.lorraren.app.nav.pop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import java.util.Date
import java.util.UUID
import kotlin.math.abs

/// Live view of the driver moving toward the merchant. This screen:
///   1. polls the current driver position from the order repository,
///   2. animates the truck marker whenever a `tracking.location_update` frame arrives,
///   3. fetches an OSRM road route between driver and destination for the ETA.
class LiveTrackingFragment : BaseFragment<FragmentTrackingBinding>(FragmentTrackingBinding::inflate) {
    override val pageName = "live_tracking"
    /**
     * Set from the arguments in onBind and changed in place by both feeds; room and every drawing
     * method read it, so nothing may run before onBind.
     */
    private lateinit var order: Order
    /**
     * Handle returned by RealtimeService.on, kept so onDestroyView removes exactly this listener.
     */
    private var listener: UUID? = null
    /**
     * Lazy because b.map exists only after binding; it is first touched in onBind, then added to
     * the overlays once and only moved afterwards.
     */
    private val driverMarker by lazy { Marker(b.map) }
    private var route: Polyline? = null
    /**
     * Start point of the last route request, compared against the next start to skip refetching
     * for tiny moves.
     */
    private var routeFrom: GeoPoint? = null
    /**
     * Built from the order id, for example id 42 gives "order:42:tracking"; the same string is
     * used to subscribe and unsubscribe.
     */
    private val room get() = "order:${order.id}:tracking"
    private var lastUpdate: Date? = null
    /**
     * Together with routeSeconds, null until a route response succeeds, which makes render show
     * placeholder ETA text.
     */
    private var routeMeters: Double? = null
    private var routeSeconds: Double? = null

    override fun onBind(savedInstanceState: Bundle?) {
        // The non-null assertion relies on the fragment being built through create, which stores
        // the order under "order".
        order = BundleCompat.getParcelable(requireArguments(), "order", Order::class.java)!!
        val ctx = requireContext()
        Maps.setup(b.map)
        b.map.controller.setZoom(14.5)
        b.map.controller.setCenter(GeoPoint(order.destLat ?: 4.0511, order.destLng ?: 9.7679))

        b.eta.background = glass(ctx, 26)
        // Pads the top and bottom bars by the system bar sizes plus 4dp and 8dp, and returns the
        // insets unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            b.top.updatePadding(top = bars.top + ctx.dpi(4))
            b.bottom.updatePadding(bottom = bars.bottom + ctx.dpi(8))
            insets
        }
        b.back.setOnClickListener { pop() }
        b.recenter.setOnClickListener { fit(true) }

        // Static pins: warehouse and the merchant destination.
        if (order.hasWarehouse) addPin(GeoPoint(order.warehouseLat!!, order.warehouseLng!!), R.drawable.ic_building, col(ctx, R.color.secondary_label), "Entrepot")
        // The coordinate assertions rely on the hasWarehouse and hasDestination flags guarding
        // them.
        if (order.hasDestination) addPin(GeoPoint(order.destLat!!, order.destLng!!), R.drawable.ic_store, col(ctx, R.color.brand), "Ma boutique")

        driverMarker.icon = driverIcon()
        driverMarker.setAnchor(0.5f, 0.5f)
        // A null info window means tapping the truck opens no bubble.
        driverMarker.setInfoWindow(null)

        // Realtime: truck location frames for this order's room.
        RealtimeService.connect()
        RealtimeService.subscribe(room)
        listener = RealtimeService.on("tracking.location_update") { frame ->
            if (frame.get("orderId").nonEmpty != null && frame.get("orderId").nonEmpty != order.id) return@on
            // The driver moves only when both coordinates are present; a frame with one of them
            // still refreshes lastUpdate and triggers a redraw.
            frame.get("latitude").coordinate?.let { lat -> frame.get("longitude").coordinate?.let { lng ->
                order.driver = order.driver.copy(latitude = lat, longitude = lng)
            }}
            frame.get("status").nonEmpty?.let { order.status = OrderStatus.fromApi(it) }
            lastUpdate = java.util.Date()
            onDriverMoved()
        }

        render()
        // The first framing is instant, since the map has just been placed.
        fit(animated = false)

        // Polls the driver position every 15 s alongside the realtime frames.
        launch {
            while (isActive) {
                // runCatching swallows fetch errors, so a failed request only skips that round;
                // the loop ends when the launching scope is cancelled.
                runCatching { OrderRepository.driverLocation(order.id) }.getOrNull()?.let {
                    order.applyDriver(it); lastUpdate = java.util.Date(); onDriverMoved()
                }
                delay(15_000)
            }
        }
    }

    /**
     * Draws a 34dp badge: a white disc, a coloured disc 3dp smaller that leaves a white ring, and
     * the glyph tinted white and inset 10dp per side, so 14dp wide.
     */
    private fun addPin(p: GeoPoint, res: Int, color: Int, title: String) {
        val ctx = requireContext()
        val size = ctx.dpi(34); val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = 0xFFFFFFFF.toInt(); c.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.color = color; c.drawCircle(size / 2f, size / 2f, size / 2f - ctx.dp(3), paint)
        // mutate keeps the white tint from leaking into other users of the same drawable resource.
        val glyph = ctx.getDrawable(res)!!.mutate(); glyph.setTint(0xFFFFFFFF.toInt())
        glyph.setBounds(ctx.dpi(10), ctx.dpi(10), size - ctx.dpi(10), size - ctx.dpi(10)); glyph.draw(c)
        b.map.overlays += Marker(b.map).apply {
            position = p; icon = BitmapDrawable(resources, bmp); setAnchor(0.5f, 0.5f); this.title = title
        }
    }

    /**
     * Builds a 48dp badge: a white disc inset 1dp, a gradient disc inset 4dp, and the truck glyph
     * inset 13dp per side, so 22dp wide.
     */
    private fun driverIcon(): Drawable {
        val ctx = requireContext(); val size = ctx.dpi(48)
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = 0xFFFFFFFF.toInt(); c.drawCircle(size / 2f, size / 2f, size / 2f - ctx.dp(1), paint)
        paint.shader = LinearGradient(0f, 0f, size.toFloat(), size.toFloat(),
            col(ctx, R.color.gradient_start), col(ctx, R.color.gradient_end), Shader.TileMode.CLAMP)
        c.drawCircle(size / 2f, size / 2f, size / 2f - ctx.dp(4), paint)
        val truck = ctx.getDrawable(R.drawable.ic_truck)!!.mutate(); truck.setTint(0xFFFFFFFF.toInt())
        truck.setBounds(ctx.dpi(13), ctx.dpi(13), size - ctx.dpi(13), size - ctx.dpi(13)); truck.draw(c)
        return BitmapDrawable(resources, bmp)
    }

    private fun onDriverMoved() {
        // The realtime listener and the fetch loop can fire after the view is gone, and render
        // touches the binding.
        if (!hasView) return
        // Every move starts a new route coroutine; the distance check inside updateRoute stops
        // most of them before any request.
        render(); launch { updateRoute() }
    }

    private fun render() {
        val ctx = requireContext(); val d = order.driver
        if (d.hasPosition) {
            val p = GeoPoint(d.latitude!!, d.longitude!!)
            // The first position is placed directly; later ones animate from wherever the marker
            // currently sits.
            if (b.map.overlays.contains(driverMarker)) animateMarker(p)
            else { driverMarker.position = p; b.map.overlays += driverMarker }
        }
        b.status.text = order.status.title
        // ETA line — road-distance based estimate from the OSRM route when available.
        val secs = routeSeconds; val meters = routeMeters
        if (secs != null && meters != null) {
            // Rounds up, so 61 s shows 2 min and 30 s shows 1 min.
            b.etaTitle.text = "Arrivee dans ${Math.ceil(secs / 60).toInt()} min"
            // Metres become kilometres to one decimal, so 12340 shows "12.3 km"; the decimal
            // separator follows the default locale.
            b.etaSubtitle.text = "%.1f km · %s".format(meters / 1000, order.number)
        } else {
            b.etaTitle.text = if (d.hasPosition) "Calcul de l'itineraire…" else "En attente de la position"
            b.etaTitle.style(17f, Fonts.semibold(ctx), col(ctx, R.color.label))
            b.etaSubtitle.text = order.number
        }
        // The live badge stays hidden until the first update arrives from either feed.
        if (lastUpdate != null) { b.live.visibility = View.VISIBLE; b.updated.text = Format.time(lastUpdate!!) }
        else b.live.visibility = View.GONE

        bindDriver(ViewDriverCardBinding.bind(b.driver.root), d)
        b.map.invalidate()
    }

    /// Smooth linear interpolation from the marker's current position to the new one.
    private fun animateMarker(to: GeoPoint) {
        val from = driverMarker.position
        // Drives t from 0 to 1 over 1200 ms, with latitude and longitude moving linearly; at t =
        // 0.5 the marker is halfway.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200
            addUpdateListener {
                val t = (it.animatedValue as Float).toDouble()
                driverMarker.position = GeoPoint(
                    from.latitude + (to.latitude - from.latitude) * t,
                    from.longitude + (to.longitude - from.longitude) * t,
                )
                // The animator can outlive the view, so invalidation is skipped once the view is
                // gone.
                if (hasView) b.map.invalidate()
            }
            start()
        }
    }

    private suspend fun updateRoute() {
        val d = order.driver
        // Starts at the driver, falls back to the warehouse, and makes no request without either
        // or without a destination.
        val from = if (d.hasPosition) GeoPoint(d.latitude!!, d.longitude!!)
            else if (order.hasWarehouse) GeoPoint(order.warehouseLat!!, order.warehouseLng!!) else return
        val to = if (order.hasDestination) GeoPoint(order.destLat!!, order.destLng!!) else return
        // Only recompute when the start point moved by at least 0.001 deg.
        routeFrom?.let {
            // Skips only when both deltas are below 0.001 degrees and a route is already drawn; a
            // previous failed request leaves route null, so the next call fetches again.
            if (abs(it.latitude - from.latitude) < 0.001 && abs(it.longitude - from.longitude) < 0.001 && route != null) return
        }
        routeFrom = from

        // Coordinates go longitude first, as the route path expects; the base URL can be
        // overridden with the lorraren.routeUrl system property.
        val url = "${System.getProperty("lorraren.routeUrl") ?: "https://router.project-osrm.org"}/route/v1/driving/${from.longitude},${from.latitude};${to.longitude},${to.latitude}?overview=full&geometries=geojson"
        val body = withContext(Dispatchers.IO) {
            // Runs the blocking call on the IO dispatcher; any network or parse error yields null
            // and abandons this update.
            runCatching { ApiClient.http.newCall(Request.Builder().url(url).build()).execute().use { Json.parse(it.body?.string()) } }.getOrNull()
        } ?: return
        val first = body.get("routes").get(0)
        // Requires code "Ok" and at least one route before reading anything.
        if (body.get("code").string != "Ok" || !first.exists) return
        // GeoJSON pairs are [longitude, latitude], so the indices are swapped into GeoPoint(lat,
        // lng).
        val coords = first.get("geometry").get("coordinates").array.map { GeoPoint(it.get(1).doubleValue, it.get(0).doubleValue) }
        routeMeters = first.get("distance").double
        routeSeconds = first.get("duration").double
        // Distance and duration are kept even when the view is gone, but drawing needs the view.
        if (!hasView) return
        // Removes the previous polyline so only one route is on the map.
        route?.let { b.map.overlays -= it }
        val line = Polyline(b.map).apply {
            setPoints(coords)
            outlinePaint.color = col(requireContext(), R.color.brand)
            outlinePaint.strokeWidth = requireContext().dp(6).toFloat()
            outlinePaint.strokeCap = Paint.Cap.ROUND; outlinePaint.strokeJoin = Paint.Join.ROUND
        }
        route = line
        // Draw under the pins.
        b.map.overlays.add(0, line)
        // Redraws so the ETA picks up the new distance and duration.
        render()
        fit(animated = true)
    }

    /// Center the map on the active participants so driver + destination are always visible.
    private fun fit(animated: Boolean) {
        val pts = mutableListOf<GeoPoint>()
        if (order.driver.hasPosition) pts += GeoPoint(order.driver.latitude!!, order.driver.longitude!!)
        if (order.hasDestination) pts += GeoPoint(order.destLat!!, order.destLng!!)
        if (order.hasWarehouse) pts += GeoPoint(order.warehouseLat!!, order.warehouseLng!!)
        // Include the road route so its full extent is contained.
        route?.actualPoints?.let { pts += it }
        // With one point it animates there at zoom 15 over 600 ms; with none it does nothing.
        if (pts.size < 2) { pts.firstOrNull()?.let { b.map.controller.animateTo(it, 15.0, 600) }; return }
        val box = BoundingBox.fromGeoPointsSafe(pts)
        // Posted to run after the current layout pass, and rechecks hasView because the view may
        // be destroyed by then.
        b.map.post {
            // Enlarges the box 1.4 times and adds a 60dp border so the markers are not cut at the
            // edges.
            if (hasView) b.map.zoomToBoundingBox(box.increaseByScale(1.4f), animated, requireContext().dpi(60))
        }
    }

    override fun onResume() { super.onResume(); b.map.onResume() }
    /**
     * The map is paused before the fragment's own pause, the reverse of onResume.
     */
    override fun onPause() { b.map.onPause(); super.onPause() }
    override fun onDestroyView() {
        RealtimeService.unsubscribe(room)
        // Removes only this fragment's listener, by the handle saved in onBind.
        listener?.let { RealtimeService.off("tracking.location_update", it) }
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the order under the "order" key that onBind reads.
         */
        fun create(order: Order) = LiveTrackingFragment().apply { arguments = bundleOf("order" to order) }
    }
}
