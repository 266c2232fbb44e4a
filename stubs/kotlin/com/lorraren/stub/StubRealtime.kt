// Stand-in for the app's server (test and local use only): the realtime WebSocket.
//
// Wire format — JSON text frames on ws://<host>:<port>/ws
// Authentication at the upgrade: header "Authorization: Bearer <token>" or query "?token=<token>"
// (the API's access token); without a valid one the upgrade answers HTTP 401.
//
// client -> server
//   {"type":"subscribe","room":"order:12:tracking"}      also "ticket:<id>"
//   {"type":"unsubscribe","room":"order:12:tracking"}
//   {"type":"typing","ticketId":"7"}                    the user types in a support ticket (no reply)
// server -> client
//   {"event":"<name>","data":{...}}                     plus "room":"<room>" when sent through a room
//   connected {userId}, then support.admin_presence {adminOnline}   right after the upgrade
//   subscribed / unsubscribed {room}, error {message}               replies
//   order_update {orderId, status}                      to the order's owner
//   support.admin_presence {adminOnline}                to every socket
//   tracking.location_update {orderId, latitude, longitude, status}   room order:<id>:tracking
//   support.new_message / support.support_message {ticketId, message}, support.read_receipt {ticketId},
//   support.typing {ticketId, senderType}               room ticket:<id>
package com.lorraren.stub

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class StubRealtime {
    private class Client(val userId: String, val socket: WebSocket) {
        val rooms = mutableSetOf<String>()
    }

    private val clients = mutableListOf<Client>()
    var adminOnline: () -> Boolean = { false }

    fun connectedUsers(): Set<String> = synchronized(this) { clients.map { it.userId }.toSet() }

    fun subscribers(room: String): Int = synchronized(this) { clients.count { room in it.rooms } }

    fun listener(userId: String): WebSocketListener = object : WebSocketListener() {
        private var client: Client? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            val c = Client(userId, webSocket)
            synchronized(this@StubRealtime) { clients += c }
            client = c
            send(c, "connected", JSONObject().put("userId", userId))
            send(c, "support.admin_presence", JSONObject().put("adminOnline", adminOnline()))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val c = client ?: return
            val msg = runCatching { JSONObject(text) }.getOrNull()
                ?: return send(c, "error", JSONObject().put("message", "JSON attendu"))
            val room = msg.str("room")
            when (msg.str("type")) {
                "subscribe" -> {
                    synchronized(this@StubRealtime) { c.rooms += room }
                    send(c, "subscribed", JSONObject().put("room", room))
                }
                "unsubscribe" -> {
                    synchronized(this@StubRealtime) { c.rooms -= room }
                    send(c, "unsubscribed", JSONObject().put("room", room))
                }
                "typing" -> {}
                else -> send(c, "error", JSONObject().put("message", "Type inconnu : ${msg.str("type")}"))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            drop()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop()

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop()

        private fun drop() {
            synchronized(this@StubRealtime) { client?.let { clients -= it } }
        }
    }

    private fun send(c: Client, event: String, data: JSONObject, room: String? = null) {
        val frame = JSONObject().put("event", event).put("data", data)
        if (room != null) frame.put("room", room)
        c.socket.send(frame.toString())
    }

    private fun targets(filter: (Client) -> Boolean) = synchronized(this) { clients.filter(filter) }

    fun toUser(userId: String, event: String, data: JSONObject) =
        targets { it.userId == userId }.forEach { send(it, event, data) }

    fun toRoom(room: String, event: String, data: JSONObject) =
        targets { room in it.rooms }.forEach { send(it, event, data, room) }

    fun toAll(event: String, data: JSONObject) = targets { true }.forEach { send(it, event, data) }

    fun closeAll() = targets { true }.forEach { it.socket.close(1001, "Arret du serveur") }
}
