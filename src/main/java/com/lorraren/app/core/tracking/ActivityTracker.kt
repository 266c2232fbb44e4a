/*
 * Collects user activity into a shared in-memory buffer and sends it in batches to the tracking
 * endpoint through ApiClient. Page views, actions and API calls all enter under one lock through
 * add, which drops events while the session is logged out and triggers a flush at the size limit.
 * start runs a 30-second flush loop. flush empties the buffer under the lock, then posts on the IO
 * scope and puts a failed batch back when room allows.
 */
package com.lorraren.app.core.tracking

import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.session.UserSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Passive analytics: page views/leaves, actions and API calls, batched to POST
 * /tracking/logs with platform "mobile_client". Buffer flushes every 30s or at
 * 20 events. Logged-out users produce nothing.
 */
object ActivityTracker {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the timer loop or other
     * flushes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private val buffer = mutableListOf<Map<String, Any>>()
    private const val MAX_BUFFER = 20
    private var timer: Job? = null

    // Current page tracking for dwell time
    private var currentPage: String? = null
    private var pageEnteredAt: Long = 0

    /**
     * A new formatter per call, since SimpleDateFormat instances are not thread-safe.
     */
    private fun timestamp(): String {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return f.format(Date())
    }

    fun start() {
        // Cancelling first means repeated start calls leave a single loop running.
        timer?.cancel()
        timer = scope.launch {
            while (isActive) {
                delay(30_000)
                flush()
            }
        }
    }

    fun trackPageView(page: String) {
        synchronized(lock) {
            // The previous page gets a page_leave with its dwell time, e.g. entered at 1000 ms and
            // left at 4500 ms gives durationMs 3500.
            currentPage?.let { prev ->
                val dwellMs = System.currentTimeMillis() - pageEnteredAt
                add("page_leave", prev, mapOf("durationMs" to dwellMs))
            }
            currentPage = page
            pageEnteredAt = System.currentTimeMillis()
            add("page_view", page, null)
        }
    }

    fun trackAction(action: String, target: String? = null, metadata: Map<String, Any>? = null) {
        synchronized(lock) { add(action, target, metadata) }
    }

    fun trackApiCall(method: String, path: String, status: Int, started: Long) {
        // Skipping the tracker's own POST stops each flush from queuing an api_call event that
        // causes another flush.
        if (path.endsWith("/tracking/logs")) return // never track the tracker
        synchronized(lock) {
            // success covers 2xx and 3xx, so 304 counts as success and 404 does not.
            add("api_call", "$method $path", mapOf(
                "method" to method,
                "statusCode" to status,
                "durationMs" to (System.currentTimeMillis() - started),
                "success" to (status in 200..399)
            ))
        }
    }

    /** Flush buffered events. */
    fun flush() {
        val batch: List<Map<String, Any>>
        synchronized(lock) {
            if (buffer.isEmpty()) return
            batch = buffer.toList()
            buffer.clear()
        }
        scope.launch {
            try {
                ApiClient.post("/tracking/logs", mapOf("events" to batch))
            } catch (e: Exception) {
                // re-buffer on failure (best-effort, capped so memory stays sane)
                synchronized(lock) {
                    // A failed batch is restored only if the total stays within 40 events,
                    // otherwise it is dropped; inserting at index 0 keeps older events ahead of
                    // newer ones.
                    if (buffer.size + batch.size <= MAX_BUFFER * 2) {
                        buffer.addAll(0, batch)
                    }
                }
            }
        }
    }

    /**
     * Callers must hold lock, because this mutates buffer without taking it.
     */
    private fun add(action: String, target: String?, metadata: Map<String, Any>?) {
        if (!UserSession.current.isLoggedIn) return
        val event = mutableMapOf<String, Any>(
            "action" to action,
            "platform" to "mobile_client",
            "timestamp" to timestamp()
        )
        target?.let { event["target"] = it }
        metadata?.let { event["metadata"] = it }
        buffer.add(event)
        if (buffer.size >= MAX_BUFFER) {
            // Each add at or above the limit launches a flush; extra flushes find an empty buffer
            // and return.
            scope.launch { flush() }
        }
    }
}
