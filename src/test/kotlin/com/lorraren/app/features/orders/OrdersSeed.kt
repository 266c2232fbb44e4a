package com.lorraren.app.features.orders

import com.lorraren.app.AppTest
import com.lorraren.stub.StubOrder
import com.lorraren.stub.StubOrderItem
import org.json.JSONObject

/** An order of two units of the stand-in's first product for [email], taken through [statuses] on the stand-in. */
fun seedOrder(email: String, vararg statuses: String): StubOrder {
    val s = AppTest.server.state
    val o = synchronized(s) {
        val p = s.products.values.first()
        StubOrder(s.nextId(), s.user(email)!!.id, listOf(StubOrderItem(s.nextId(), p.id, p.name, 2, p.price)),
            JSONObject().put("address", "Rue Joss, Akwa").put("ownerName", "Awa Ngono"), 4.0511, 9.7679, "2026-12-17")
            .also { s.orders[it.id] = it }
    }
    statuses.forEach { AppTest.server.setOrderStatus(o.id, it) }
    return o
}

val StubOrder.number: String get() = "TAF-${id.take(6).uppercase()}"
