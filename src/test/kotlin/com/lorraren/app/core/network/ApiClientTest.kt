/*
 * Checks ApiClient against MockApi: renewing an expired access token first by refresh and then by
 * stored login, sharing one renewal between concurrent callers, when it gives up, and what error
 * it raises when offline. setUp starts a fresh MockApi, which points lorraren.apiBaseUrl at
 * itself. It also leaves SecureStore holding only the access token "old", so each test adds just
 * the renewal credentials it needs. Assertions read MockApi.calls and routesCalled by index, which
 * makes the order of requests part of what is tested.
 */
package com.lorraren.app.core.network

import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.storage.SecureStore.Key
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private lateinit var api: MockApi

    @Before
    fun setUp() {
        api = MockApi().start()
        UserSession.clear()
        SecureStore.clear()
        SecureStore.set("old", Key.AUTH_TOKEN)
    }

    @After
    fun tearDown() = api.stop()

    /**
     * Runs block and returns the ApiError it throws. A block that succeeds fails the test with an
     * AssertionError; any other exception propagates.
     */
    private fun failure(block: suspend () -> Unit): ApiError = runBlocking {
        try { block(); null } catch (e: ApiError) { e } ?: throw AssertionError("ApiError attendu")
    }

    /**
     * Authorization header of the i-th recorded call.
     */
    private fun bearer(i: Int) = api.calls[i].getHeader("Authorization")
    /**
     * Request body of the i-th call, parsed as JSON. readUtf8 consumes the Okio buffer, so each
     * body can be read only once.
     */
    private fun body(i: Int) = JSONObject(api.calls[i].body.readUtf8())

    @Test
    fun renewsWithRefreshTokenThenRetriesOnce() = runBlocking<Unit> {
        SecureStore.set("r1", Key.REFRESH_TOKEN)
        SecureStore.set("pw", Key.LOGIN_PASSWORD)
        // The first GET gets 401. The last queued reply, 200, then repeats for the retry.
        api.on("GET /orders", 401 to "{}", 200 to """{"data":[{"id":"o1"}]}""")
        api.on("POST /session/refresh", 200 to """{"token":"t2","refreshToken":"r2"}""")

        // The test expects a null query value to be dropped and 0 to be sent as "0".
        val res = ApiClient.get("/orders", mapOf("page[offset]" to 0, "skip" to null))

        assertEquals("o1", res["data"][0]["id"].string)
        assertEquals(listOf("GET /orders", "POST /session/refresh", "GET /orders"), api.routesCalled)
        assertEquals("Bearer old", bearer(0))
        // The refresh request carries the stored refresh token r1 in its body.
        assertEquals("r1", body(1).getString("refreshToken"))
        assertEquals("Bearer t2", bearer(2))
        assertEquals("0", api.calls[2].requestUrl!!.queryParameter("page[offset]"))
        assertNull(api.calls[2].requestUrl!!.queryParameter("skip"))
        // Both tokens from the refresh answer replace the stored ones.
        assertEquals("t2", SecureStore.get(Key.AUTH_TOKEN))
        assertEquals("r2", SecureStore.get(Key.REFRESH_TOKEN))
    }

    @Test
    fun fallsBackToReloginWhenRefreshFails() = runBlocking<Unit> {
        SecureStore.set("r1", Key.REFRESH_TOKEN)
        SecureStore.set("awa@shop.sn", Key.LOGIN_USERNAME)
        SecureStore.set("pw", Key.LOGIN_PASSWORD)
        api.on("PATCH /orders/o1/cancel", 401 to "{}", 200 to """{"ok":true}""")
        // Refresh is refused, so the client must sign in again with the stored username and
        // password.
        api.on("POST /session/refresh", 401 to """{"error":"expired"}""")
        api.on("POST /login", 200 to """{"token":"t3"}""")

        val res = ApiClient.patch("/orders/o1/cancel")

        assertEquals(true, res["ok"].bool)
        assertEquals(
            listOf("PATCH /orders/o1/cancel", "POST /session/refresh", "POST /login", "PATCH /orders/o1/cancel"),
            api.routesCalled
        )
        val login = body(2)
        assertEquals("awa@shop.sn", login.getString("username"))
        assertEquals("pw", login.getString("password"))
        // The re-login body also carries platform "mobile".
        assertEquals("mobile", login.getString("platform"))
        assertEquals("Bearer t3", bearer(3))
        // The login answer had no refreshToken, so the stored r1 stays.
        assertEquals("r1", SecureStore.get(Key.REFRESH_TOKEN))
    }

    @Test
    fun concurrentExpiriesShareOneRenewal() = runBlocking<Unit> {
        SecureStore.set("r1", Key.REFRESH_TOKEN)
        api.on("GET /a", 401 to "{}", 200 to """{"n":1}""")
        api.on("GET /b", 401 to "{}", 200 to """{"n":2}""")
        // The refresh answer's headers are held back 1.5 s, so both 401s arrive while the first
        // renewal is still running.
        api.on("POST /session/refresh", 200 to """{"token":"t2"}""", delayMs = 1500)

        val a = async(Dispatchers.IO) { ApiClient.get("/a") }
        val b = async(Dispatchers.IO) { ApiClient.get("/b") }

        assertEquals(listOf(1, 2), listOf(a.await()["n"].int, b.await()["n"].int))
        // Only one refresh is sent, and both retries use its token t2.
        assertEquals(1, api.routesCalled.count { it == "POST /session/refresh" })
        assertEquals(2, api.calls.count { it.getHeader("Authorization") == "Bearer t2" })

        // A renewal whose caller left before it ended does not hold back the next one.
        api.on("GET /c", 401 to "{}")
        // /c only ever gets 401, so its caller starts a renewal. The refresh route still repeats
        // its last reply with the same 1.5 s delay.
        api.on("GET /d", 401 to "{}", 200 to """{"n":4}""")
        val left = launch(Dispatchers.IO) { ApiClient.get("/c") }
        // Waits until the second refresh has been sent, then cancels its caller while that refresh
        // is still delayed.
        while (api.routesCalled.count { it == "POST /session/refresh" } < 2) delay(20)
        left.cancelAndJoin()
        // withTimeout bounds the wait: the renewal for /d must go ahead instead of stalling behind
        // the cancelled one.
        assertEquals(4, withTimeout(10_000) { ApiClient.get("/d") }["n"].int)
    }

    @Test
    fun givesUpAfterOneRetryOrWithoutWayToRenew() {
        SecureStore.set("r1", Key.REFRESH_TOKEN)
        api.on("GET /profile", 401 to """{"error":{"message":"Session expiree"}}""")
        api.on("POST /session/refresh", 200 to """{"token":"t2"}""")
        // The refresh succeeds but the retry gets 401 again. The client stops after that single
        // retry and surfaces the text from error.message.
        val e = failure { ApiClient.get("/profile") }
        assertEquals(401, e.status)
        assertEquals("Session expiree", e.message)
        assertEquals(listOf("GET /profile", "POST /session/refresh", "GET /profile"), api.routesCalled)

        // A failed renewal keeps the first answer.
        api.calls.clear()
        // After a 500 on refresh there is no retry, and the error keeps the first 401's message.
        api.on("POST /session/refresh", 500 to "{}")
        assertEquals("Session expiree", failure { ApiClient.get("/profile") }.message)
        assertEquals(listOf("GET /profile", "POST /session/refresh"), api.routesCalled)

        // Auth paths and sessions with nothing to renew with are not renewed.
        api.calls.clear()
        api.on("GET /profile", 401 to "{}")
        api.on("POST /login", 401 to "{}")
        // The login path is not renewed, even though a refresh token is stored.
        assertEquals(401, failure { ApiClient.post("/login", mapOf("username" to "a")) }.status)
        SecureStore.clear()
        // With nothing stored, the 401 is not renewed. Its empty body makes the message fall back
        // to "Erreur" plus the status.
        assertEquals("Erreur 401", failure { ApiClient.get("/profile") }.message)
        assertEquals(listOf("POST /login", "GET /profile"), api.routesCalled)
        // With no token stored, no Authorization header is sent at all.
        assertNull(api.calls[1].getHeader("Authorization"))
    }

    @Test
    fun unreachableServerGivesOfflineError() {
        // An address with nothing listening makes the connection fail. tearDown's clearProperty
        // removes this setting afterwards.
        System.setProperty("lorraren.apiBaseUrl", "http://127.0.0.1:1/api")
        val e = failure { ApiClient.get("/shops") }
        // A connection failure carries no HTTP status.
        assertNull(e.status)
        assertEquals("Connexion impossible. Verifiez votre connexion internet.", e.message)
    }
}
