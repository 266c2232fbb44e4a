package com.lorraren.app.features.orders

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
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

/** A new account already holding one order per entry (the statuses each went through), then the app started signed in. */
fun AppTest.launchWithOrders(vararg orders: List<String>): List<StubOrder> {
    var seeded = emptyList<StubOrder>()
    launchSignedIn { email -> seeded = orders.map { seedOrder(email, *it.toTypedArray()) } }
    return seeded
}

/** The fragment of type [T] whose view is on screen (the tab containers of the other tabs are hidden). */
inline fun <reified T : Fragment> AppTest.shown(): T? = shownIn(activity.supportFragmentManager, T::class.java)

fun <T : Fragment> shownIn(fm: FragmentManager, type: Class<T>): T? = fm.fragments.firstNotNullOfOrNull { f ->
    type.cast(f.takeIf { type.isInstance(it) && it.view?.isShown == true }) ?: shownIn(f.childFragmentManager, type)
}

val StubOrder.number: String get() = "TAF-${id.take(6).uppercase()}"
