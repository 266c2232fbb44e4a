// Stand-in for the app's server (test and local use only): the HTTP API served under /api.
package com.lorraren.stub

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.text.Normalizer
import java.time.LocalDate
import java.util.UUID
import kotlin.random.Random

class StubError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw StubError(status, message)

fun jsonResponse(body: JSONObject, status: Int = 200): MockResponse = MockResponse().setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

fun errorResponse(status: Int, message: String): MockResponse = jsonResponse(
    JSONObject().put("error", JSONObject().put("message", message)).put("detail", message), status)

/** Emails compare lowercased, phones on their last nine digits. */
fun idKey(s: String): String = if ('@' in s) s.trim().lowercase() else s.filter { it.isDigit() }.takeLast(9)

fun JSONObject.double(key: String): Double? = optDouble(key).takeUnless { it.isNaN() || isNull(key) }

/** One request: its parts, the parsed JSON body and, on authenticated routes, the caller. */
class StubCall(val req: RecordedRequest, val url: HttpUrl, val segments: List<String>) {
    lateinit var user: StubUser
    val body: JSONObject by lazy {
        val text = req.body.clone().readUtf8()
        if (text.isBlank()) JSONObject() else JSONObject(text)
    }
    fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
}

class StubApi(private val server: StubServer) {
    private val state get() = server.state

    private class Route(val method: String, val pattern: List<String>, val auth: Boolean, val handler: StubCall.(List<String>) -> Any)

    private val routes = mutableListOf<Route>()

    private fun route(method: String, pattern: String, auth: Boolean = true, handler: StubCall.(List<String>) -> Any) {
        routes += Route(method, pattern.trim('/').split('/'), auth, handler)
    }

    private fun created(body: JSONObject) = jsonResponse(body, 201)
    private fun data(value: Any) = JSONObject().put("data", value)
    private fun list(items: List<JSONObject>) = data(JSONArray(items))

    /** [segments]: the path after /api. */
    fun handle(req: RecordedRequest, url: HttpUrl, segments: List<String>): MockResponse {
        val call = StubCall(req, url, segments)
        for (r in routes) {
            if (r.pattern.size != segments.size) continue
            if (r.pattern.indices.any { r.pattern[it] != "{}" && r.pattern[it] != segments[it] }) continue
            if (r.method != req.method) continue
            if (r.auth) call.user = authenticate(req) ?: fail(401, "Session expiree, veuillez vous reconnecter")
            val params = r.pattern.indices.filter { r.pattern[it] == "{}" }.map { segments[it] }
            return when (val out = r.handler(call, params)) {
                is MockResponse -> out
                is JSONObject -> jsonResponse(out)
                else -> jsonResponse(JSONObject())
            }
        }
        return errorResponse(404, "Route inconnue : ${req.method} /api/${segments.joinToString("/")}")
    }

    fun authenticate(req: RecordedRequest, token: String? = null): StubUser? {
        val t = token ?: req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        val s = state.sessions[t]?.takeIf { !it.expired && !it.revoked } ?: return null
        return state.users[s.userId]
    }

    private fun issue(u: StubUser): JSONObject {
        val s = StubSession("at_" + UUID.randomUUID(), u.id, "rt_" + UUID.randomUUID())
        state.sessions[s.token] = s
        return JSONObject().put("token", s.token).put("refreshToken", s.refreshToken).put("userType", u.userType)
    }

    fun sendCode(identifier: String) {
        val code = (100000 + Random.nextInt(900000)).toString()
        state.otpCodes[idKey(identifier)] = code
        println("[stub] code OTP pour $identifier : $code")
    }

    private fun fold(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

    private fun order(c: StubCall, id: String) = state.orders[id]?.takeIf { it.userId == c.user.id } ?: fail(404, "Commande introuvable")
    private fun shop(c: StubCall, id: String) = state.shops[id]?.takeIf { it.userId == c.user.id } ?: fail(404, "Boutique introuvable")
    private fun ticket(c: StubCall, id: String) = state.tickets[id]?.takeIf { it.userId == c.user.id } ?: fail(404, "Ticket introuvable")

    private fun products(c: StubCall, categoryId: String?): JSONObject {
        if (categoryId != null && state.categories.none { it.id == categoryId }) fail(404, "Rayon introuvable")
        val q = c.q("q")?.let { fold(it.trim()) }
        val all = state.products.values.filter { p ->
            (categoryId == null || p.categoryId == categoryId) &&
                (q == null || fold("${p.name} ${p.json.str("brand")} ${p.json.str("description")}").contains(q))
        }
        val offset = c.q("page[offset]")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val limit = c.q("page[limit]")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        return list(all.drop(offset).take(limit).map { it.json })
    }

    private fun applyShop(s: StubShop, b: JSONObject) {
        if (b.has("label")) s.label = b.str("label").ifEmpty { fail(422, "Le nom de la boutique est obligatoire") }
        if (b.has("city")) s.city = b.str("city").ifEmpty { null }
        if (b.has("quarter")) s.quarter = b.str("quarter").ifEmpty { null }
        if (b.has("address")) s.address = b.str("address").ifEmpty { null }
        if (b.has("latitude")) s.latitude = b.double("latitude")
        if (b.has("longitude")) s.longitude = b.double("longitude")
        if (b.optBoolean("isPrimary")) state.shops.values.filter { it.userId == s.userId }.forEach { it.isPrimary = it === s }
    }

    init {
        // Session
        route("POST", "/login", auth = false) {
            val name = body.str("username")
            val u = state.users.values.firstOrNull {
                it.email.equals(name, ignoreCase = true) || (it.phone.isNotEmpty() && idKey(it.phone).length >= 8 && idKey(it.phone) == idKey(name))
            }
            if (u == null || u.password != body.str("password")) fail(401, "Identifiants incorrects")
            if (u.blocked) fail(403, "Compte suspendu. Contactez le support.")
            issue(u)
        }
        route("POST", "/registration", auth = false) {
            val b = body
            val missing = listOf("email", "firstName", "lastName", "password", "passwordConfirm").filter { b.str(it).isEmpty() }
            if (missing.isNotEmpty()) fail(422, "Champs obligatoires manquants : ${missing.joinToString()}")
            val email = b.str("email")
            if (b.str("password") != b.str("passwordConfirm")) fail(422, "Les mots de passe ne correspondent pas")
            if (state.user(email) != null) fail(409, "Cet email est deja utilise")
            val u = StubUser(state.nextId(), email, b.str("password"), b.str("firstName"), b.str("lastName"), b.str("phone"),
                b.str("userType").ifEmpty { "retailer" })
            u.shopName = b.str("shopName"); u.city = b.str("city")
            u.quarter = b.str("quarter"); u.address = b.str("address"); u.profilePhoto = b.str("profilePhoto")
            u.latitude = b.double("latitude"); u.longitude = b.double("longitude")
            state.users[u.id] = u
            sendCode(u.email)
            if (u.phone.isNotEmpty()) sendCode(u.phone)
            created(issue(u).put("id", u.id))
        }
        route("POST", "/otp/send", auth = false) {
            val phone = body.str("phone").ifEmpty { fail(422, "Numero de telephone obligatoire") }
            sendCode(phone)
        }
        route("POST", "/otp/verify", auth = false) {
            val type = body.str("type").ifEmpty { "phone" }
            val id = body.str(if (type == "email") "email" else "phone").ifEmpty { fail(422, "Identifiant manquant") }
            val key = idKey(id)
            if (body.str("code").isEmpty() || state.otpCodes[key] != body.str("code")) fail(422, "Code invalide")
            state.otpCodes.remove(key)
            state.users.values.filter { idKey(it.email) == key || (it.phone.isNotEmpty() && idKey(it.phone) == key) }.forEach {
                if (type == "email") it.emailVerified = true else it.phoneVerified = true
            }
        }
        route("POST", "/password/forgot", auth = false) {
            val email = body.str("email").ifEmpty { fail(422, "Adresse email obligatoire") }
            if (state.user(email) != null) state.passwordResets += email.lowercase()
        }
        route("POST", "/session/refresh", auth = false) {
            val old = state.sessions.values.firstOrNull { it.refreshToken == body.str("refreshToken") && !it.revoked }
                ?: fail(401, "Session expiree, veuillez vous reconnecter")
            old.revoked = true
            issue(state.users.getValue(old.userId))
        }
        route("PATCH", "/session/logout", auth = false) {
            state.sessions.values.filter { it.refreshToken == body.str("refreshToken") }.forEach { it.revoked = true }
        }

        // Profile, uploads, tracking
        route("GET", "/profile") { data(user.toJson()) }
        route("PATCH", "/profile") {
            val b = body
            if (b.has("firstName")) user.firstName = b.str("firstName").ifEmpty { fail(422, "Le prenom est obligatoire") }
            if (b.has("lastName")) user.lastName = b.str("lastName")
            if (b.has("phone")) user.phone = b.str("phone")
            if (b.has("address")) user.address = b.str("address")
            if (b.has("city")) user.city = b.str("city")
            if (b.has("quarter")) user.quarter = b.str("quarter")
            if (b.has("profilePhoto")) user.profilePhoto = b.str("profilePhoto")
            data(user.toJson())
        }
        route("POST", "/uploads", auth = false) {
            val bucket = q("bucketName") ?: fail(422, "bucketName obligatoire")
            val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                ?: fail(422, "Envoi multipart attendu")
            var upload: StubUpload? = null
            MultipartReader(req.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    if (!disposition.contains("name=\"file\"")) continue
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
                        .replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "fichier" }
                    upload = StubUpload(bucket, fileName, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
                }
            }
            val up = upload ?: fail(422, "Fichier manquant")
            if (up.bytes.isEmpty()) fail(422, "Fichier vide")
            val url = "${server.baseUrl}/files/$bucket/${state.nextId()}-${up.fileName}"
            state.uploads[url] = up
            created(JSONObject().put("links", JSONArray().put(url)))
        }
        route("POST", "/tracking/logs") {
            val events = body.optJSONArray("events") ?: fail(422, "events attendu")
            for (i in 0 until events.length()) state.trackingLogs += events.getJSONObject(i).put("userId", user.id)
        }

        // Catalogue
        route("GET", "/market/categories") {
            val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = q("size")?.toIntOrNull()?.coerceIn(1, 100) ?: 50
            list(state.categories.drop((page - 1) * size).take(size).map { cat ->
                JSONObject().put("id", cat.id).put("designation", cat.name)
                    .put("imageUrl", "${server.baseUrl}/files/category-icons/${cat.key}.png")
                    .put("productCount", state.products.values.count { it.categoryId == cat.id })
            })
        }
        route("GET", "/market/products") { products(this, null) }
        route("GET", "/market/{}/products") { products(this, it[0]) }
        route("GET", "/market/product/{}/view") { data(state.products[it[0]]?.json ?: fail(404, "Produit introuvable")) }
        route("GET", "/market/ads") { list(state.ads) }

        // Orders
        route("POST", "/market/delivery/create") {
            val items = body.optJSONArray("items")?.takeIf { it.length() > 0 } ?: fail(422, "La commande ne contient aucun article")
            val wanted = linkedMapOf<String, Int>()
            for (i in 0 until items.length()) {
                val line = items.getJSONObject(i)
                val p = state.products[line.str("productId")] ?: fail(422, "Produit introuvable : ${line.str("productId")}")
                val qty = line.optInt("quantity")
                if (qty <= 0) fail(422, "Quantite invalide pour ${p.name}")
                wanted[p.id] = (wanted[p.id] ?: 0) + qty
            }
            wanted.forEach { (id, qty) ->
                val p = state.products.getValue(id)
                if (p.stock < qty) fail(422, "Stock insuffisant pour ${p.name} (reste ${p.stock})")
            }
            val lines = wanted.map { (id, qty) ->
                val p = state.products.getValue(id)
                p.stock -= qty
                StubOrderItem(state.nextId(), id, p.name, qty, p.price)
            }
            val point = body.optJSONObject("point")
            val shop = state.shops.values.firstOrNull { it.userId == user.id && it.isPrimary && it.latitude != null && it.longitude != null }
            val o = StubOrder(state.nextId(), user.id, lines, body.optJSONObject("information") ?: JSONObject(),
                point?.double("latitude") ?: shop?.latitude ?: DEFAULT_LAT,
                point?.double("longitude") ?: shop?.longitude ?: DEFAULT_LNG,
                body.str("deliveryDate").ifEmpty { LocalDate.now().toString() })
            state.orders[o.id] = o
            server.notify(user.id, "order_status", "Commande TAF-${o.id.take(6)}", "Votre commande a bien ete recue.", mapOf("orderId" to o.id))
            created(JSONObject().put("id", o.id))
        }
        route("GET", "/market/deliveries") {
            val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = q("size")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            list(state.orders.values.filter { it.userId == user.id }.reversed().drop((page - 1) * size).take(size).map { it.toJson() })
        }
        route("GET", "/market/delivery/{}/view") { data(order(this, it[0]).toJson()) }
        route("GET", "/market/delivery/{}/items") { list(order(this, it[0]).items.map { line -> line.toJson() }) }
        route("PATCH", "/market/delivery/{}/cancel") {
            val o = order(this, it[0])
            if (o.status != "CREATED" && o.status != "PREPARING") fail(409, "Cette commande ne peut plus etre annulee")
            o.items.forEach { line -> state.products[line.productId]?.let { p -> p.stock += line.quantity } }
            server.changeStatus(o, "CANCELLED")
        }
        route("POST", "/market/delivery/{}/confirm-reception") {
            val o = order(this, it[0])
            if (o.status != "DELIVERING" && o.status != "DELIVERED") fail(409, "La commande n'est pas encore arrivee")
            if (o.clientConfirmedAt != null) fail(409, "Reception deja confirmee")
            o.clientConfirmedAt = now()
            o.clientIssue = body.str("issue").ifEmpty { null }
            if (o.status == "DELIVERING") server.changeStatus(o, "DELIVERED")
        }
        route("GET", "/fulfillment/orders/{}/driver-location") {
            val o = order(this, it[0])
            if (o.driverName == null) fail(404, "Aucun livreur n'est encore assigne")
            o.driverJson()
        }

        // Shops
        route("GET", "/shops") { list(state.shops.values.filter { it.userId == user.id }.map { it.toJson() }) }
        route("POST", "/shops") {
            if (body.str("label").isEmpty()) fail(422, "Le nom de la boutique est obligatoire")
            val s = StubShop(state.nextId(), user.id, body.str("label"))
            val first = state.shops.values.none { it.userId == user.id }
            state.shops[s.id] = s
            applyShop(s, body)
            if (first) s.isPrimary = true
            created(JSONObject().put("id", s.id))
        }
        route("PATCH", "/shops/{}") { applyShop(shop(this, it[0]), body) }
        route("DELETE", "/shops/{}") {
            val s = shop(this, it[0])
            state.shops.remove(s.id)
            if (s.isPrimary) state.shops.values.firstOrNull { o -> o.userId == user.id }?.isPrimary = true
        }
        route("POST", "/shops/{}/images") {
            val s = shop(this, it[0])
            val urls = body.optJSONArray("images")?.takeIf { a -> a.length() > 0 } ?: fail(422, "Aucune image")
            for (i in 0 until urls.length()) s.images += JSONObject().put("id", state.nextId())
                .put("imageUrl", urls.getString(i)).put("sortOrder", s.images.size)
            list(s.images)
        }

        // KYC
        route("GET", "/kyc/status") { list(user.kycDocuments).put("kycStatus", user.kycStatus) }
        route("POST", "/kyc/submit") {
            if (user.kycStatus == "approved") fail(409, "Votre compte est deja verifie")
            val docs = body.optJSONArray("documents")?.takeIf { it.length() > 0 } ?: fail(422, "Aucun document fourni")
            val kept = (0 until docs.length()).map { i ->
                val d = docs.getJSONObject(i)
                if (d.str("type").isEmpty() || d.str("fileUrl").isEmpty()) fail(422, "Document incomplet")
                JSONObject().put("type", d.str("type")).put("fileUrl", d.str("fileUrl")).put("status", "pending")
                    .put("rejectionReason", JSONObject.NULL)
            }
            user.kycDocuments.clear(); user.kycDocuments += kept
            user.kycStatus = "submitted"
        }

        // Support
        route("GET", "/support/tickets") {
            list(state.tickets.values.filter { it.userId == user.id }.reversed().map { it.toJson(false) })
        }
        route("POST", "/support/tickets") {
            val subject = body.str("subject").ifEmpty { fail(422, "Le sujet est obligatoire") }
            val text = body.str("message").ifEmpty { fail(422, "Le message est obligatoire") }
            val t = StubTicket(state.nextId(), user.id, subject, body.str("category").ifEmpty { "other" })
            t.messages += StubMessage(state.nextId(), "user", "${user.firstName} ${user.lastName}".trim(), text, null)
            state.tickets[t.id] = t
            created(JSONObject().put("id", t.id))
        }
        route("GET", "/support/tickets/{}") { data(ticket(this, it[0]).toJson(true)) }
        route("POST", "/support/tickets/{}/messages") {
            val t = ticket(this, it[0])
            if (t.status == "closed" || t.status == "resolved") fail(409, "Ce ticket est ferme. Rouvrez-le pour ecrire.")
            val url = body.str("attachmentUrl").ifEmpty { null }
            val text = body.str("message")
            if (text.isEmpty() && url == null) fail(422, "Le message est vide")
            val m = StubMessage(state.nextId(), "user", "${user.firstName} ${user.lastName}".trim(), text, url)
            t.messages += m
            server.realtime.toRoom("ticket:${t.id}", "support.new_message", JSONObject().put("ticketId", t.id).put("message", m.toJson()))
            created(JSONObject())
        }
        route("PATCH", "/support/tickets/{}/messages/read") {
            ticket(this, it[0]).messages.filter { m -> m.senderType == "admin" && m.readAt == null }.forEach { m -> m.readAt = now() }
        }
        route("POST", "/support/tickets/{}/typing") { ticket(this, it[0]); JSONObject() }
        route("PATCH", "/support/tickets/{}/close") { ticket(this, it[0]).status = "closed" }
        route("PATCH", "/support/tickets/{}/reopen") { ticket(this, it[0]).status = "open" }
        route("POST", "/support/heartbeat") { JSONObject().put("adminOnline", state.adminOnline) }
        route("GET", "/support/admin/presence") { JSONObject().put("adminOnline", state.adminOnline) }

        // Notifications
        fun mine(c: StubCall) = state.notifications.filter { it.userId == c.user.id }
        route("GET", "/notifications") { list(mine(this).reversed().map { it.toJson() }) }
        route("GET", "/notifications/unread-count") { JSONObject().put("count", mine(this).count { !it.isRead }) }
        route("PATCH", "/notifications/read-all") { mine(this).forEach { it.isRead = true } }
        route("PATCH", "/notifications/{}/read") {
            (mine(this).firstOrNull { n -> n.id == it[0] } ?: fail(404, "Notification introuvable")).isRead = true
        }
    }

    companion object {
        /** Destination of an order that names no point and whose account has no located primary shop. */
        const val DEFAULT_LAT = 4.0511
        const val DEFAULT_LNG = 9.7679
    }
}
