package com.lorraren.app.core.network

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Test server for the API: answers "METHOD /path" (path without /api) with queued replies, the last one repeating. */
class MockApi : Dispatcher() {
    val server = MockWebServer()
    val calls = CopyOnWriteArrayList<RecordedRequest>()
    private val routes = mutableMapOf<String, ArrayDeque<MockResponse>>()

    fun on(route: String, vararg replies: Pair<Int, String>, delayMs: Long = 0) = synchronized(routes) {
        routes[route] = ArrayDeque(replies.map { (code, body) ->
            MockResponse().setResponseCode(code).setBody(body).setHeadersDelay(delayMs, TimeUnit.MILLISECONDS)
        })
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val route = request.method + " " + request.requestUrl!!.encodedPath.removePrefix("/api")
        // Activity tracking batches are answered but left out of the record.
        if (route == "POST /tracking/logs") return MockResponse()
        calls += request
        return synchronized(routes) {
            val q = routes[route]
            when {
                q.isNullOrEmpty() -> MockResponse().setResponseCode(404)
                q.size > 1 -> q.removeFirst()
                else -> q.first()
            }
        }
    }

    /** "METHOD /path" of each call, in order. */
    val routesCalled: List<String>
        get() = calls.map { it.method + " " + it.requestUrl!!.encodedPath.removePrefix("/api") }

    fun start(): MockApi = apply {
        server.dispatcher = this
        server.start()
        System.setProperty("lorraren.apiBaseUrl", server.url("/api").toString())
    }

    fun stop() {
        System.clearProperty("lorraren.apiBaseUrl")
        server.shutdown()
    }
}
