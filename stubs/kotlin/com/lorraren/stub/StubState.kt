// Stand-in for the app's server (test and local use only): the in-memory state it keeps.
package com.lorraren.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.temporal.ChronoUnit

fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

/** A missing key or a JSON null reads as "" (optString would give "null" for the latter). */
fun JSONObject.str(key: String): String = if (isNull(key)) "" else optString(key).trim()

class StubUser(
    val id: String, var email: String, var password: String,
    var firstName: String, var lastName: String, var phone: String = "",
    var userType: String = "retailer",
) {
    var address = ""; var city = ""; var quarter = ""; var shopName = ""
    var latitude: Double? = null; var longitude: Double? = null
    var profilePhoto = ""
    var kycStatus = ""
    val kycDocuments = mutableListOf<JSONObject>()
    var emailVerified = false; var phoneVerified = false
    var blocked = false

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("email", email).put("firstName", firstName).put("lastName", lastName)
        .put("phone", phone).put("address", address).put("city", city).put("quarter", quarter)
        .put("shopName", shopName)
        .put("latitude", latitude ?: JSONObject.NULL).put("longitude", longitude ?: JSONObject.NULL)
        .put("profilePhoto", profilePhoto).put("kycStatus", kycStatus)
}

class StubSession(val token: String, val userId: String, var refreshToken: String) {
    var expired = false
    var revoked = false
}

class StubShop(val id: String, val userId: String, var label: String) {
    var city: String? = null; var quarter: String? = null; var address: String? = null
    var latitude: Double? = null; var longitude: Double? = null
    var isPrimary = false
    val images = mutableListOf<JSONObject>()
    val createdAt = now()

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("label", label).put("city", city ?: JSONObject.NULL)
        .put("quarter", quarter ?: JSONObject.NULL).put("address", address ?: JSONObject.NULL)
        .put("latitude", latitude ?: JSONObject.NULL).put("longitude", longitude ?: JSONObject.NULL)
        .put("isPrimary", isPrimary).put("createdAt", createdAt).put("images", JSONArray(images))
}

class StubUpload(val bucket: String, val fileName: String, val contentType: String, val bytes: ByteArray)

class StubCategory(val id: String, val key: String, val name: String)

/** [json] is the catalogue entry as served; [stock] is kept in step with its stockQuantity. */
class StubProduct(val json: JSONObject) {
    val id: String get() = json.getString("id")
    val categoryId: String get() = json.getString("categoryId")
    val name: String get() = json.getString("designation")
    val price: Double get() = json.getDouble("price")
    val originalPrice: Double? get() = json.optDouble("originalPrice").takeUnless { it.isNaN() }
    var stock: Int
        get() = json.optInt("stockQuantity")
        set(v) { json.put("stockQuantity", v) }
}

class StubOrderItem(val id: String, val productId: String, val name: String, val quantity: Int, val unitPrice: Double) {
    val total: Double get() = unitPrice * quantity

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("productId", productId).put("quantity", quantity)
        .put("unitPrice", unitPrice).put("total", total)
}

class StubOrder(
    val id: String, val userId: String, val items: List<StubOrderItem>, val information: JSONObject,
    val latitude: Double, val longitude: Double, val deliveryDate: String,
) {
    var status = "CREATED"
    val total: Double get() = items.sumOf { it.total }
    val createdAt = now()
    /** Step name (receivedAt, preparingAt, …) → date. */
    val stepDates = linkedMapOf("receivedAt" to createdAt)
    var driverName: String? = null; var driverPhone: String? = null
    var driverLatitude: Double? = null; var driverLongitude: Double? = null
    var vehicleBrand: String? = null; var vehicleModel: String? = null
    var vehicleColor: String? = null; var vehiclePlateNumber: String? = null
    var clientConfirmedAt: String? = null
    var clientIssue: String? = null

    fun toJson(): JSONObject {
        val o = JSONObject()
            .put("id", id).put("status", status).put("soldPrice", total)
            .put("itemCount", items.sumOf { it.quantity }).put("createdAt", createdAt).put("deliveryDate", deliveryDate)
            .put("address", information.str("address")).put("ownerName", information.str("ownerName"))
            .put("phoneNumber", information.str("phoneNumber"))
            .put("point", JSONObject().put("latitude", latitude).put("longitude", longitude))
            .put("warehouse", JSONObject().put("latitude", WAREHOUSE_LAT).put("longitude", WAREHOUSE_LNG))
            .put("clientConfirmedAt", clientConfirmedAt ?: JSONObject.NULL).put("clientIssue", clientIssue ?: JSONObject.NULL)
        listOf("driverName" to driverName, "driverPhone" to driverPhone, "driverLatitude" to driverLatitude,
            "driverLongitude" to driverLongitude, "vehicleBrand" to vehicleBrand, "vehicleModel" to vehicleModel,
            "vehicleColor" to vehicleColor, "vehiclePlateNumber" to vehiclePlateNumber)
            .forEach { (k, v) -> o.put(k, v ?: JSONObject.NULL) }
        stepDates.forEach { (k, v) -> o.put(k, v) }
        return o
    }

    fun driverJson(): JSONObject = JSONObject()
        .put("driverName", driverName).put("driverPhone", driverPhone)
        .put("latitude", driverLatitude).put("longitude", driverLongitude).put("vehicleBrand", vehicleBrand)
        .put("vehicleModel", vehicleModel).put("vehicleColor", vehicleColor)
        .put("vehiclePlateNumber", vehiclePlateNumber)

    companion object {
        const val WAREHOUSE_LAT = 4.0435
        const val WAREHOUSE_LNG = 9.6968
        val FLOW = listOf("CREATED", "PREPARING", "READY_FOR_DELIVERY", "IN_TRANSIT", "DELIVERING", "DELIVERED")
        val STEP_KEYS = mapOf("PREPARING" to "preparingAt", "READY_FOR_DELIVERY" to "readyAt", "IN_TRANSIT" to "inTransitAt",
            "DELIVERING" to "deliveringAt", "DELIVERED" to "deliveredAt", "CANCELLED" to "cancelledAt", "PROBLEMATIC" to "problematicAt")
        val LABELS = mapOf("CREATED" to "recue", "PREPARING" to "en preparation", "READY_FOR_DELIVERY" to "prete",
            "IN_TRANSIT" to "en route", "DELIVERING" to "arrivee : le livreur est sur place", "DELIVERED" to "livree",
            "CANCELLED" to "annulee", "PROBLEMATIC" to "signalee en probleme")
    }
}

class StubMessage(val id: String, val senderType: String, val senderName: String, val message: String, val attachmentUrl: String?) {
    var readAt: String? = null
    val createdAt = now()

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("senderType", senderType).put("senderName", senderName).put("message", message)
        .put("attachmentUrl", attachmentUrl ?: JSONObject.NULL).put("isRead", readAt != null).put("createdAt", createdAt)
}

class StubTicket(val id: String, val userId: String, val subject: String, val category: String) {
    var status = "open"
    val messages = mutableListOf<StubMessage>()
    val createdAt = now()

    fun toJson(withMessages: Boolean): JSONObject {
        val last = messages.lastOrNull()
        val o = JSONObject()
            .put("id", id).put("subject", subject).put("category", category)
            .put("status", status).put("createdAt", createdAt)
            .put("unreadCount", messages.count { it.senderType == "admin" && it.readAt == null })
            .put("lastMessage", last?.message ?: JSONObject.NULL).put("lastMessageAt", last?.createdAt ?: JSONObject.NULL)
        if (withMessages) o.put("messages", JSONArray(messages.map { it.toJson() }))
        return o
    }
}

class StubNotification(
    val id: String, val userId: String, val type: String, val title: String, val body: String,
    val data: Map<String, String>,
) {
    var isRead = false
    val createdAt = now()

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("type", type).put("title", title).put("body", body).put("isRead", isRead)
        .put("createdAt", createdAt).put("data", JSONObject(data))
}

class StubState {
    private var seq = 1000
    fun nextId(): String = (++seq).toString()

    val users = linkedMapOf<String, StubUser>()
    val sessions = mutableMapOf<String, StubSession>()
    val otpCodes = mutableMapOf<String, String>()
    val passwordResets = mutableListOf<String>()
    val shops = linkedMapOf<String, StubShop>()
    val uploads = mutableMapOf<String, StubUpload>()
    val categories = mutableListOf<StubCategory>()
    val products = linkedMapOf<String, StubProduct>()
    val ads = mutableListOf<JSONObject>()
    val orders = linkedMapOf<String, StubOrder>()
    val tickets = linkedMapOf<String, StubTicket>()
    val notifications = mutableListOf<StubNotification>()
    val trackingLogs = mutableListOf<JSONObject>()
    var adminOnline = false

    /** An id or an email. */
    fun user(idOrEmail: String): StubUser? =
        users[idOrEmail] ?: users.values.firstOrNull { it.email.equals(idOrEmail, ignoreCase = true) }

    fun loadCatalog(text: String) {
        val root = JSONObject(text)
        val cats = root.getJSONArray("categories")
        for (i in 0 until cats.length()) cats.getJSONObject(i).let {
            categories += StubCategory(it.getString("id"), it.getString("key"), it.getString("name"))
        }
        val prods = root.getJSONArray("products")
        for (i in 0 until prods.length()) {
            val p = prods.getJSONObject(i)
            val cat = categories.first { it.id == p.getString("categoryId") }
            p.put("category", JSONObject().put("id", cat.id).put("designation", cat.name))
            if (!p.has("images")) p.put("images", JSONArray())
            products[p.getString("id")] = StubProduct(p)
        }
        root.optJSONArray("ads")?.let { for (i in 0 until it.length()) ads += it.getJSONObject(i) }
    }
}
