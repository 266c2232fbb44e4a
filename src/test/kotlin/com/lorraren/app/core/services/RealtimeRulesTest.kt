/*
 * Checks RealtimeService's socket against AppTest's server. Repeated connect calls must open only
 * one socket. Rooms must be rejoined after a server-side drop but forgotten after disconnect, and
 * removing a handler must take effect even within a delivery already under way. signIn logs in
 * through AuthRepository without launching the app, so the service has a session to connect with.
 * Results are polled with waitUntil from server.realtime and from the handlers' own counters.
 */
package com.lorraren.app.core.services

import com.lorraren.app.AppTest
import com.lorraren.app.features.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.UUID

class RealtimeRulesTest : AppTest() {

    /** A signed-in account without the app started; returns its id on the stand-in. */
    private fun signIn(): String {
        val email = newEmail()
        server.addUser(email, "secret123")
        // Only the login call runs; no screen is launched.
        runBlocking { AuthRepository.login(email, "secret123") }
        return server.state.user(email)!!.id
    }

    @Test
    fun connectOpensOneSocketAndRoomsComeBackAfterADropButNotAfterDisconnect() {
        signIn()
        var opened = 0
        // Counts connected events. h is removed in finally so it does not outlive the test.
        val h = RealtimeService.on("connected") { opened++ }
        try {
            RealtimeService.connect()
            // A second connect while already connected must not open another socket.
            RealtimeService.connect()
            RealtimeService.subscribe("order:r1:tracking")
            waitUntil { server.realtime.subscribers("order:r1:tracking") == 1 && opened == 1 }
            // The pause and idle give a duplicate socket time to show up before opened is checked
            // again.
            Thread.sleep(300)
            idle()
            assertEquals(1, opened)

            // The server drops the socket; the next connect opens a new one and joins the kept room again.
            server.realtime.closeAll()
            waitUntil { server.realtime.subscribers("order:r1:tracking") == 0 }
            // connect is called on every poll until the room shows one subscriber again on a new
            // socket, which brings opened to 2.
            waitUntil { RealtimeService.connect(); server.realtime.subscribers("order:r1:tracking") == 1 }
            assertEquals(2, opened)

            RealtimeService.disconnect()
            waitUntil { server.realtime.subscribers("order:r1:tracking") == 0 }
            // After disconnect the old room is not rejoined; only the new subscription appears.
            RealtimeService.connect()
            RealtimeService.subscribe("order:r2:tracking")
            waitUntil { server.realtime.subscribers("order:r2:tracking") == 1 }
            assertEquals(0, server.realtime.subscribers("order:r1:tracking"))
        } finally {
            RealtimeService.off("connected", h)
        }
    }

    @Test
    fun handlersTakenOffReceiveNothingEvenWithinTheSameDelivery() {
        val userId = signIn()
        RealtimeService.connect()
        waitUntil { server.realtime.connectedUsers().contains(userId) }
        val got = mutableListOf<String>()
        lateinit var c: UUID
        // Three handlers are registered in order a, b, c. a is removed before the event, and b
        // removes c while it is handling the event.
        val a = RealtimeService.on("test.ping") { got += "a" }
        val b = RealtimeService.on("test.ping") { got += "b"; RealtimeService.off("test.ping", c) }
        c = RealtimeService.on("test.ping") { got += "c" }
        RealtimeService.off("test.ping", a)

        server.sendEvent(userId, "test.ping", JSONObject())
        waitUntil { got.isNotEmpty() }
        idle(200)
        // Only b ran: a was already off, and c was taken off mid-delivery.
        assertEquals(listOf("b"), got)
        // b is still registered, so it is removed here.
        RealtimeService.off("test.ping", b)
    }
}
