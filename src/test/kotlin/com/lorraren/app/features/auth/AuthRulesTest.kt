/*
 * Tests AuthRepository's registration rules against MockApi without any screen. It covers the
 * payload RegistrationForm builds, how error replies become ApiError messages, and when a
 * successful reply signs the user in. Each test clears the local session before and after, so no
 * token carries over between cases. MockApi.on takes several replies for one route, and successive
 * calls receive them in order.
 */
package com.lorraren.app.features.auth

import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.MockApi
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.storage.SecureStore.Key
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {

    private lateinit var api: MockApi
    /**
     * Shared form with matching passwords; lastName keeps its default empty value.
     */
    private val form = RegistrationForm(email = "awa@shop.sn", firstName = "Awa", password = "secret1", passwordConfirm = "secret1")

    @Before
    fun setUp() {
        api = MockApi().start()
        AuthRepository.clearLocalSession()
    }

    @After
    fun tearDown() {
        AuthRepository.clearLocalSession()
        api.stop()
    }

    @Test
    fun payloadAlwaysHoldsBasicFieldsAndOnlyTheOptionalOnesThatAreSet() {
        // An empty form still sends the five basic fields as empty strings, and userType defaults
        // to retailer.
        assertEquals(mapOf("email" to "", "firstName" to "", "lastName" to "", "password" to "", "passwordConfirm" to "",
            "userType" to "retailer"), RegistrationForm().getPayload())

        // Optional fields enter the payload only when set: the blank userType and null photo are
        // dropped, while shopName and latitude are kept, latitude as a number.
        val p = form.copy(userType = "", shopName = "Akwa", profilePhoto = null, latitude = 4.05).getPayload()
        assertEquals(setOf("email", "firstName", "lastName", "password", "passwordConfirm", "shopName", "latitude"), p.keys)
        assertEquals(4.05, p["latitude"])
    }

    @Test
    fun registerMapsConflictAndValidationErrors() {
        // Queues one reply and returns the ApiError that register throws; a call that succeeds
        // fails the test.
        fun refusal(code: Int, body: String): ApiError {
            api.on("POST /registration", code to body)
            return runBlocking { try { AuthRepository.register(form); null } catch (e: ApiError) { e } }
                ?: throw AssertionError("ApiError attendu")
        }
        // A 409 gets a fixed message whatever the body says. A 422 uses detail when it has text,
        // and otherwise a generic message. A 500 keeps its status and the body's error.message.
        assertEquals("Cet email est deja utilise", refusal(409, """{"error":{"message":"Email taken"}}""").message)
        assertEquals("Mot de passe trop court", refusal(422, """{"detail":"Mot de passe trop court"}""").message)
        assertEquals("Donnees invalides", refusal(422, """{"error":{"message":"Invalide"},"detail":" "}""").message)
        val other = refusal(500, """{"error":{"message":"Panne"}}""")
        assertEquals(500 to "Panne", other.status to other.message)
        // None of the refusals leaves a session behind.
        assertFalse(AuthRepository.isLoggedIn)
    }

    @Test
    fun registerSignsInOnlyWhenATokenComesBack() = runBlocking<Unit> {
        api.on("POST /registration", 201 to """{"id":"u9"}""", 201 to """{"id":"u10","token":"t1","refreshToken":"r1"}""")

        // A reply without a token returns the id but stores neither a token nor the login.
        assertEquals("u9", AuthRepository.register(form))
        assertFalse(AuthRepository.isLoggedIn)
        assertNull(SecureStore.get(Key.AUTH_TOKEN))
        assertNull(SecureStore.get(Key.LOGIN_USERNAME))

        // With a token, the refresh token and the email and password are stored, and the user
        // counts as signed in.
        assertEquals("u10", AuthRepository.register(form))
        assertTrue(AuthRepository.isLoggedIn)
        assertEquals("r1", SecureStore.get(Key.REFRESH_TOKEN))
        assertEquals("awa@shop.sn", SecureStore.get(Key.LOGIN_USERNAME))
        assertEquals("secret1", SecureStore.get(Key.LOGIN_PASSWORD))
    }
}
