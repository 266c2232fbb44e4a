/*
 * Keeps one authenticated WebSocket to the realtime endpoint and remembers the rooms to join. It
 * routes incoming events to registered callbacks on the main thread. connect opens the socket and
 * replays the room set, and subscribe and unsubscribe change the set but send frames only while a
 * socket exists. The listener feeds dispatch and clears socket when that socket ends, so the next
 * connect opens a new one.
 */
package com.lorraren.app.core.services

import android.os.Handler
import android.os.Looper
import com.lorraren.app.core.config.AppConfig
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.storage.SecureStore
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.UUID

/**
 * Temps reel : une seule WebSocket vers AppConfig.webSocketUrl, authentifiee par le jeton stocke.
 * Trames JSON : envoi {"type":"subscribe"|"unsubscribe","room":…} ou autre message, reception
 * {"event":…,"data":{…}}. Les handlers recoivent `data` sur le thread principal.
 */
object RealtimeService {
    /**
     * Set by support.admin_presence events before their handlers run; disconnect resets it to
     * false.
     */
    val adminOnline = MutableStateFlow(false)

    /**
     * Callbacks by id for each event. The linked map keeps registration order, which is also the
     * call order.
     */
    private val handlers = mutableMapOf<String, MutableMap<UUID, (Json) -> Unit>>()
    private val rooms = mutableSetOf<String>()
    private var socket: WebSocket? = null

    /** Opens the socket unless one is already open or opening; rooms kept from before are rejoined. */
    @Synchronized
    fun connect() {
        if (socket != null) return
        val request = Request.Builder().url(AppConfig.webSocketUrl)
        // The header is sent only for a stored, non-empty token.
        SecureStore.get(SecureStore.Key.AUTH_TOKEN)?.let { if (it.isNotEmpty()) request.header("Authorization", "Bearer $it") }
        val ws = ApiClient.http.newWebSocket(request.build(), listener)
        socket = ws
        rooms.forEach { ws.send(frame("subscribe", it)) }
    }

    @Synchronized
    fun disconnect() {
        socket?.close(1000, null)
        socket = null
        // The room set is emptied, so a later connect joins nothing until subscribe runs again.
        rooms.clear()
        adminOnline.value = false
    }

    @Synchronized
    fun subscribe(room: String) {
        // A room already in the set sends nothing. Without a socket the room is only recorded and
        // joined at the next connect.
        if (rooms.add(room)) socket?.send(frame("subscribe", room))
    }

    @Synchronized
    fun unsubscribe(room: String) {
        if (rooms.remove(room)) socket?.send(frame("unsubscribe", room))
    }

    @Synchronized
    fun on(event: String, handler: (Json) -> Unit): UUID {
        val id = UUID.randomUUID()
        handlers.getOrPut(event) { linkedMapOf() }[id] = handler
        return id
    }

    @Synchronized
    fun off(event: String, id: UUID) {
        handlers[event]?.remove(id)
    }

    @Synchronized
    fun send(message: Map<String, Any>) {
        // With no socket the message is dropped.
        socket?.send(Json.wrap(message).toString())
    }

    private fun frame(type: String, room: String) = Json.wrap(mapOf("type" to type, "room" to room)).toString()

    private fun dispatch(event: String, data: Json) = Handler(Looper.getMainLooper()).post {
        if (event == "support.admin_presence") adminOnline.value = data["adminOnline"].bool
        // The lock is held only to copy ids and fetch each handler, never while a handler runs.
        val ids = synchronized(this) { handlers[event]?.keys?.toList().orEmpty() }
        // A handler removed by an earlier one in this same delivery is skipped.
        ids.forEach { id -> synchronized(this) { handlers[event]?.get(id) }?.invoke(data) }
    }

    @Synchronized
    private fun dropped(ws: WebSocket) {
        // The identity check stops a late callback from an older socket clearing a newer one.
        if (socket === ws) socket = null
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = Json.parse(text)
            // Frames with no usable event name are ignored.
            msg["event"].nonEmpty?.let { dispatch(it, msg["data"]) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the peer's close with the normal closure code before forgetting the socket.
            webSocket.close(1000, null)
            dropped(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket)
    }
}
