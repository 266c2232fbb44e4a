package com.lorraren.app.features

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorraren.app.AppTest
import com.lorraren.stub.StubShop
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.TimeUnit

/** A primary shop with an address and a place for [email] on the stand-in. */
fun seedShop(email: String): StubShop = synchronized(AppTest.server.state) {
    val s = AppTest.server.state
    StubShop(s.nextId(), s.user(email)!!.id, "Boutique Akwa").apply {
        address = "Rue Joss"; city = "Douala"; latitude = 4.05; longitude = 9.7; isPrimary = true
        s.shops[id] = this
    }
}

/** The first view under this one (itself included) that matches [test]. */
fun View.find(test: (View) -> Boolean): View? {
    if (test(this)) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(test)?.let { return it }
    return null
}

fun View.withText(text: String): View? = find { it is TextView && it.text.toString() == text }

/** Clicks the view under [root] showing exactly [text], or its nearest clickable parent. */
fun AppTest.clickIn(root: View, text: String) {
    var v = root.withText(text) ?: throw AssertionError("no \"$text\" in ${root.javaClass.simpleName}")
    while (!v.isClickable && v.parent is View) v = v.parent as View
    click(v)
}

/** URLs the stand-in received on [path] since the last call (taken from its recorded requests). */
fun requestsTo(path: String): List<HttpUrl> {
    return generateSequence { AppTest.server.server.takeRequest(0, TimeUnit.MILLISECONDS) }
        .mapNotNull { it.requestUrl }.filter { it.encodedPath == path }.toList()
}

/** Runs [block] while the stand-in answers requests on [path] through [answer], given the request and its own dispatcher. */
fun <T> answering(path: String, answer: (RecordedRequest, Dispatcher) -> MockResponse, block: () -> T): T {
    val own = AppTest.server.server.dispatcher
    AppTest.server.server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) =
            if (request.requestUrl?.encodedPath == path) answer(request, own) else own.dispatch(request)
    }
    try { return block() } finally { AppTest.server.server.dispatcher = own }
}
