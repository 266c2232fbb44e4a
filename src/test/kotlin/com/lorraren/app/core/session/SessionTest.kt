/*
 * Runs AuthRepository.login, logout and restoreSession against MockApi and checks what ends up in
 * SecureStore, Prefs and UserSession. setUp calls onCreate once against the fresh server and
 * queues replies for login, profile and logout. The tests later call onCreate again to act out a
 * restart or a server change. The profile reply carries a photo URL on another host, which the
 * tests expect to be rewritten to the MockApi host.
 */
package com.lorraren.app.core.session

import androidx.test.core.app.ApplicationProvider
import com.lorraren.app.LorrarenApplication
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.network.MockApi
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.storage.SecureStore.Key
import com.lorraren.app.features.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SecureStore and UserSession as AuthRepository and the app start use them. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private lateinit var api: MockApi
    /**
     * Looked up on each use; onCreate is called on this instance to act out restarts.
     */
    private val app get() = ApplicationProvider.getApplicationContext<LorrarenApplication>()

    private val profile = """{"data":{"id":"u7","email":"awa@shop.sn","firstName":"Awa","lastName":"Diop",
        "phone":"+221770000000","address":"Rue 10","profilePhoto":"http://minio:9000/profile/a.jpg",
        "kycStatus":"submitted"}}"""

    @Before
    fun setUp() {
        api = MockApi().start()
        // First launch against this server.
        app.onCreate()
        // The login reply carries both tokens and a userType; the profile reply fills in the rest.
        api.on("POST /login", 200 to """{"token":"t1","refreshToken":"r1","userType":"retailer"}""")
        api.on("GET /profile", 200 to profile)
        api.on("PATCH /session/logout", 200 to "{}")
    }

    @After
    fun tearDown() {
        // UserSession lives outside the test instance, so it is cleared to keep state from
        // carrying into the next test.
        UserSession.clear()
        api.stop()
    }

    @Test
    fun loginSessionOutlivesRestart() = runBlocking<Unit> {
        AuthRepository.login("awa@shop.sn", "pw")

        val s = UserSession.current
        assertEquals("u7", s.id)
        assertEquals("Awa Diop", s.fullName)
        assertEquals("AD", s.initials)
        assertEquals("+221770000000", s.phone)
        assertEquals("Rue 10", s.address)
        assertEquals("retailer", s.role)
        // Only the host of the photo URL is swapped for the API's host; the port and path stay.
        assertEquals("http://${api.server.url("/").host}:9000/profile/a.jpg", s.profilePhotoUrl)
        assertTrue(s.isLoggedIn)
        // canWrite is false while KYC is only submitted; approval below makes it true.
        assertFalse(s.canWrite)
        // The profile fetch, the second call, already uses the new token.
        assertEquals("Bearer t1", api.calls[1].getHeader("Authorization"))

        // Restart on the same server: memory is gone, the stored session stays.
        UserSession.clear()
        app.onCreate()
        assertTrue(AuthRepository.isLoggedIn)
        // The refresh token and the login credentials survive the restart.
        assertEquals("r1", SecureStore.get(Key.REFRESH_TOKEN))
        assertEquals("awa@shop.sn", SecureStore.get(Key.LOGIN_USERNAME))
        assertEquals("pw", SecureStore.get(Key.LOGIN_PASSWORD))
        api.on("GET /profile", 200 to profile.replace("submitted", "approved"))
        assertTrue(AuthRepository.restoreSession())
        assertTrue(UserSession.current.canWrite)
        assertTrue(UserSession.current.isKycApproved)
        // The restored role is expected to be "client", not the userType given at login.
        assertEquals("client", UserSession.current.role)

        // Profile unreachable: only the stored user id comes back.
        UserSession.clear()
        api.on("GET /profile", 500 to "{}")
        assertTrue(AuthRepository.restoreSession())
        // Only the stored id comes back; every other field keeps its default.
        assertEquals(UserSession.State(id = "u7"), UserSession.current)
    }

    @Test
    fun logoutAndServerChangeClearTheSession() = runBlocking<Unit> {
        AuthRepository.login("awa@shop.sn", "pw")
        AuthRepository.logout()

        val logout = api.calls.last()
        // Logout is a PATCH whose body carries the refresh token.
        assertEquals("PATCH /api/session/logout", logout.method + " " + logout.path)
        assertEquals("r1", JSONObject(logout.body.readUtf8()).getString("refreshToken"))
        // Every key is cleared, not just the tokens.
        Key.values().forEach { assertNull(SecureStore.get(it)) }
        assertEquals(UserSession.State(), UserSession.current)
        assertFalse(UserSession.current.isLoggedIn)
        assertFalse(AuthRepository.isLoggedIn)
        assertFalse(AuthRepository.restoreSession())

        AuthRepository.login("awa@shop.sn", "pw")
        // Pointing the base URL elsewhere before onCreate acts out a server change. That wipes the
        // stored session and the user_id preference.
        System.setProperty("lorraren.apiBaseUrl", "http://127.0.0.1:1/api")
        app.onCreate()
        Key.values().forEach { assertNull(SecureStore.get(it)) }
        assertNull(Prefs.prefs.getString("user_id", null))
        assertEquals(UserSession.State(), UserSession.current)
        assertFalse(AuthRepository.isLoggedIn)
    }
}
