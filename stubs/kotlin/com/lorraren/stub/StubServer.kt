// Stand-in for the app's server (test and local use only): the HTTP API (/api), the realtime
// WebSocket (/ws), the routing service (/route/v1/driving/…), uploaded files (/files/…) and a back
// office (/stub/…) on one MockWebServer. Run it with main(--port N) or start it in-process.
package com.lorraren.stub

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class StubServer(catalogResource: String = "/stub-catalog.json") {
    val state = StubState()
    val realtime = StubRealtime()
    private val api = StubApi(this)
    /** The HTTP and WebSocket server; it also records every request, which tests read. */
    val server = MockWebServer()

    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"
    val apiBaseUrl get() = "$baseUrl/api"
    val webSocketUrl get() = "ws://127.0.0.1:$port/ws"
    val routeUrl get() = baseUrl

    init {
        val text = StubServer::class.java.getResourceAsStream(catalogResource)?.bufferedReader()?.use { it.readText() }
            ?: error("Catalogue introuvable : $catalogResource")
        state.loadCatalog(text)
        realtime.adminOnline = { synchronized(state) { state.adminOnline } }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun start(port: Int = 0) {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        this.port = server.port
    }

    fun shutdown() {
        realtime.closeAll()
        server.shutdown()
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return errorResponse(400, "Requete invalide")
        val segments = url.pathSegments.filter { it.isNotEmpty() }
        return try {
            when (segments.firstOrNull()) {
                "api" -> synchronized(state) { api.handle(request, url, segments.drop(1)) }
                "ws" -> upgrade(request, url)
                "route" -> route(segments)
                "files" -> file(url)
                "stub" -> synchronized(state) { backOffice(request, url, segments.drop(1)) }
                else -> errorResponse(404, "Introuvable")
            }
        } catch (e: StubError) {
            errorResponse(e.status, e.message ?: "")
        } catch (e: JSONException) {
            errorResponse(400, "JSON invalide : ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            errorResponse(500, "Erreur interne : ${e.message}")
        }
    }

    private fun upgrade(request: RecordedRequest, url: HttpUrl): MockResponse {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() ?: url.queryParameter("token")
        val user = token?.let { synchronized(state) { api.authenticate(request, it) } }
            ?: return errorResponse(401, "Session expiree, veuillez vous reconnecter")
        return MockResponse().withWebSocketUpgrade(realtime.listener(user.id))
    }

    private fun file(url: HttpUrl): MockResponse {
        val up = synchronized(state) { state.uploads[baseUrl + url.encodedPath] } ?: return errorResponse(404, "Fichier introuvable")
        return MockResponse().setHeader("Content-Type", up.contentType).setBody(Buffer().write(up.bytes))
    }

    /** route/v1/driving/{lng},{lat};{lng},{lat}: an L-shaped path, first along the latitude, then the longitude, at 25 km/h. */
    private fun route(segments: List<String>): MockResponse {
        // Only exactly two [lng, lat] points are accepted here, and query options are ignored. The
        // imitated /route/v1/driving service accepts two or more waypoints and honours options
        // such as the geometry format.
        val points = segments.takeIf { it.size == 4 && it[1] == "v1" && it[2] == "driving" }?.get(3)
            ?.split(';')?.map { p -> p.split(',').mapNotNull { it.toDoubleOrNull() } }
        if (points == null || points.size != 2 || points.any { it.size != 2 })
            return jsonResponse(JSONObject().put("code", "InvalidQuery"), 400)
        val (from, to) = points
        val corner = listOf(from[0], to[1])
        val path = (0..5).map { i -> listOf(from[0], from[1] + (to[1] - from[1]) * i / 5) } +
            (1..5).map { i -> listOf(corner[0] + (to[0] - corner[0]) * i / 5, to[1]) }
        val meters = metres(from, corner) + metres(corner, to)
        val seconds = meters / (25 / 3.6)
        val coords = JSONArray(path.map { JSONArray().put(it[0]).put(it[1]) })
        val route = JSONObject().put("geometry", JSONObject().put("coordinates", coords))
            .put("distance", meters).put("duration", seconds)
        // The reply holds only code and routes, with the geometry always as a coordinates array.
        // The imitated routing service also returns a waypoints array, and by default it encodes
        // the geometry as a polyline string.
        return jsonResponse(JSONObject().put("code", "Ok").put("routes", JSONArray().put(route)))
    }

    /** Haversine distance between two [lng, lat] points. */
    private fun metres(a: List<Double>, b: List<Double>): Double {
        val r = Math.toRadians(1.0)
        val h = sin((b[1] - a[1]) * r / 2).pow(2) + cos(a[1] * r) * cos(b[1] * r) * sin((b[0] - a[0]) * r / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }

    private fun backOffice(request: RecordedRequest, url: HttpUrl, s: List<String>): MockResponse {
        val body = StubCall(request, url, s).body
        val out: JSONObject? = when {
            s == listOf("admin", "presence") -> { setAdminOnline(body.optBoolean("online")); JSONObject().put("adminOnline", state.adminOnline) }
            s == listOf("otp") -> JSONObject().put("code", otpCode(url.queryParameter("identifier").orEmpty()) ?: fail(404, "Aucun code en attente"))
            s.size != 3 -> null
            s[0] == "orders" -> when (s[2]) {
                "advance" -> advanceOrder(s[1]).toJson()
                "status" -> setOrderStatus(s[1], body.str("status")).toJson()
                "driver" -> (body.double("latitude")?.let { lat -> moveDriver(s[1], lat, body.double("longitude") ?: fail(422, "longitude manquante")) }
                    ?: moveDriverTowardDestination(s[1])).driverJson()
                else -> null
            }
            s[0] == "tickets" -> when (s[2]) {
                "reply" -> adminReply(s[1], body.str("message")).toJson()
                "typing" -> { adminTyping(s[1]); JSONObject() }
                else -> null
            }
            s[0] == "users" && s[2] == "kyc" -> decideKyc(s[1], body.str("status"), body.str("reason").ifEmpty { null }).toJson()
            else -> null
        }
        return jsonResponse(out ?: fail(404, "Route inconnue : /stub/${s.joinToString("/")}"))
    }

    // Back office, also used by the /stub/ routes. Ids of users may be emails.

    private fun user(idOrEmail: String) = state.user(idOrEmail) ?: fail(404, "Utilisateur introuvable : $idOrEmail")
    private fun order(id: String) = state.orders[id] ?: fail(404, "Commande introuvable : $id")
    private fun ticket(id: String) = state.tickets[id] ?: fail(404, "Ticket introuvable : $id")

    fun addUser(
        email: String, password: String, firstName: String = "Awa", lastName: String = "Ngono",
        phone: String = "", kycStatus: String = "approved",
    ): StubUser = synchronized(state) {
        if (email.isEmpty() || password.isEmpty()) fail(422, "email et password obligatoires")
        if (state.user(email) != null) fail(409, "Cet email est deja utilise")
        StubUser(state.nextId(), email, password, firstName, lastName, phone).also {
            it.kycStatus = kycStatus
            it.emailVerified = true
            state.users[it.id] = it
        }
    }

    fun advanceOrder(orderId: String): StubOrder = synchronized(state) {
        val o = order(orderId)
        val i = StubOrder.FLOW.indexOf(o.status)
        if (i < 0 || i == StubOrder.FLOW.lastIndex) fail(409, "La commande ${o.id} est ${o.status} : pas d'etape suivante")
        changeStatus(o, StubOrder.FLOW[i + 1])
        o
    }

    fun setOrderStatus(orderId: String, status: String): StubOrder = synchronized(state) {
        val s = status.uppercase()
        if (s !in StubOrder.FLOW && s != "CANCELLED" && s != "PROBLEMATIC") fail(422, "Statut inconnu : $status")
        order(orderId).also { changeStatus(it, s) }
    }

    internal fun changeStatus(o: StubOrder, status: String) {
        o.status = status
        StubOrder.STEP_KEYS[status]?.let { o.stepDates[it] = now() }
        if ((status == "IN_TRANSIT" || status == "DELIVERING") && o.driverName == null) {
            val d = DRIVERS[abs(o.id.hashCode()) % DRIVERS.size]
            o.driverName = d[0]; o.driverPhone = d[1]; o.vehicleBrand = d[2]; o.vehicleModel = d[3]
            o.vehicleColor = d[4]; o.vehiclePlateNumber = d[5]
            o.driverLatitude = StubOrder.WAREHOUSE_LAT; o.driverLongitude = StubOrder.WAREHOUSE_LNG
        }
        if (status == "DELIVERING") {
            o.driverLatitude = o.latitude; o.driverLongitude = o.longitude
        }
        realtime.toUser(o.userId, "order_update", JSONObject().put("orderId", o.id).put("status", status))
        if (o.driverLatitude != null) pushLocation(o)
        notify(o.userId, "order_status", "Commande TAF-${o.id.take(6)}", "Votre commande est ${StubOrder.LABELS[status]}.", mapOf("orderId" to o.id))
    }

    private fun pushLocation(o: StubOrder) = realtime.toRoom("order:${o.id}:tracking", "tracking.location_update",
        JSONObject().put("orderId", o.id).put("latitude", o.driverLatitude).put("longitude", o.driverLongitude).put("status", o.status))

    fun moveDriver(orderId: String, latitude: Double, longitude: Double): StubOrder = synchronized(state) {
        val o = order(orderId)
        if (o.driverName == null) fail(409, "Aucun livreur assigne : avancez d'abord la commande jusqu'a IN_TRANSIT")
        o.driverLatitude = latitude; o.driverLongitude = longitude
        pushLocation(o)
        o
    }

    /** Moves the driver a quarter of the remaining way to the destination. */
    fun moveDriverTowardDestination(orderId: String): StubOrder = synchronized(state) {
        val o = order(orderId)
        val lat = o.driverLatitude ?: StubOrder.WAREHOUSE_LAT
        val lng = o.driverLongitude ?: StubOrder.WAREHOUSE_LNG
        moveDriver(orderId, lat + (o.latitude - lat) / 4, lng + (o.longitude - lng) / 4)
    }

    fun adminReply(ticketId: String, text: String): StubMessage = synchronized(state) {
        val t = ticket(ticketId)
        if (text.isBlank()) fail(422, "Le message est vide")
        val read = t.messages.filter { it.senderType != "admin" && it.readAt == null }
        read.forEach { it.readAt = now() }
        if (read.isNotEmpty()) realtime.toRoom("ticket:${t.id}", "support.read_receipt", JSONObject().put("ticketId", t.id))
        val m = StubMessage(state.nextId(), "admin", "Service client", text, null)
        t.messages += m
        if (t.status == "open") t.status = "in_progress"
        realtime.toRoom("ticket:${t.id}", "support.support_message", JSONObject().put("ticketId", t.id).put("message", m.toJson()))
        notify(t.userId, "support", "Reponse du service client", text.take(120), mapOf("ticketId" to t.id))
        m
    }

    fun adminTyping(ticketId: String) = synchronized(state) {
        val t = ticket(ticketId)
        realtime.toRoom("ticket:${t.id}", "support.typing", JSONObject().put("ticketId", t.id).put("senderType", "admin"))
    }

    fun setAdminOnline(online: Boolean) = synchronized(state) {
        state.adminOnline = online
        realtime.toAll("support.admin_presence", JSONObject().put("adminOnline", online))
    }

    fun decideKyc(userId: String, status: String, reason: String? = null): StubUser = synchronized(state) {
        val u = user(userId)
        if (status !in listOf("approved", "rejected", "reviewing")) fail(422, "Statut KYC inconnu : $status")
        u.kycStatus = status
        u.kycDocuments.forEach {
            it.put("status", if (status == "reviewing") "pending" else status)
            it.put("rejectionReason", if (status == "rejected") reason ?: "Document illisible" else JSONObject.NULL)
        }
        val text = when (status) {
            "approved" -> "Votre compte est verifie : vous pouvez commander."
            "rejected" -> "Votre dossier a ete refuse : ${reason ?: "document illisible"}."
            else -> "Votre dossier est en cours d'examen."
        }
        notify(u.id, "kyc", "Verification du compte", text)
        u
    }

    fun expireToken(token: String) = synchronized(state) {
        (state.sessions[token] ?: fail(404, "Jeton inconnu")).expired = true
    }

    fun blockUser(userId: String, blocked: Boolean = true): StubUser = synchronized(state) {
        user(userId).also { it.blocked = blocked }
    }

    fun otpCode(identifier: String): String? = synchronized(state) { state.otpCodes[idKey(identifier)] }

    fun notify(userId: String, type: String, title: String, body: String, data: Map<String, String> = emptyMap()): StubNotification =
        synchronized(state) {
            StubNotification(state.nextId(), userId, type, title, body, data).also { state.notifications += it }
        }

    fun sendEvent(userId: String, event: String, data: JSONObject) = realtime.toUser(userId, event, data)

    companion object {
        private val DRIVERS = listOf(
            listOf("Jean Mbarga", "+237 690 12 34 56", "Toyota", "Hilux", "Blanc", "LT 482 AB"),
            listOf("Paul Etoa", "+237 677 45 21 09", "Isuzu", "NPR", "Bleu", "CE 119 KD"),
            listOf("Mireille Ngo", "+237 655 80 33 17", "Suzuki", "Carry", "Gris", "LT 907 FG"),
        )
    }
}

fun main(args: Array<String>) {
    val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args.getOrNull(it + 1)?.toIntOrNull() } ?: 8080
    val server = StubServer()
    server.start(port)
    server.addUser("demo@lorraren.test", "demo1234", phone = "+237 690 00 00 00").apply {
        shopName = "Boutique Demo"; city = "Douala"; quarter = "Akwa"; address = "Rue Joss"
        latitude = 4.0483; longitude = 9.6953
    }
    println("Serveur de remplacement Lorraren (stand-in) demarre")
    println("  API        ${server.apiBaseUrl}")
    println("  WebSocket  ${server.webSocketUrl}")
    println("  Itineraire ${server.routeUrl}/route/v1/driving/{lng},{lat};{lng},{lat}")
    println("  Back office ${server.baseUrl}/stub/…   compte demo : demo@lorraren.test / demo1234")
    println("  App : -Dlorraren.apiBaseUrl=${server.apiBaseUrl} -Dlorraren.webSocketUrl=${server.webSocketUrl} -Dlorraren.routeUrl=${server.routeUrl}")
    Thread.currentThread().join()
}
