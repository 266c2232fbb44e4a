/*
 * Runs the account lifecycle against the backend: login, registration, session restore, profile
 * edits, OTP checks, password recovery and logout. Tokens go to SecureStore, while the logged-in
 * flag and the user id live in SharedPreferences. isLoggedIn needs both, so storeTokens and
 * clearLocalSession must change them together. Login and restore load /profile into UserSession,
 * and profile edits patch that session in place. Chosen HTTP statuses are rewrapped as ApiError
 * with French user-facing messages, and all other errors propagate unchanged.
 */
package com.lorraren.app.features.auth

import android.content.SharedPreferences
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.core.utils.ImageUrl
import com.lorraren.app.features.shops.Shop
import com.lorraren.app.features.shops.ShopService

/**
 * Parcours d'authentification. Chaque methode appelle l'endpoint correspondant puis
 * decode via [Json]. Les mots de passe et jetons ne sont jamais journalises.
 */
object AuthRepository {

    private val prefs: SharedPreferences get() = Prefs.prefs

    /**
     * True only when the flag is set and an auth token exists; a flag left true after the secure
     * store was wiped still reads false.
     */
    val isLoggedIn: Boolean
        get() = prefs.getBoolean("is_logged_in", false) && SecureStore.get(SecureStore.Key.AUTH_TOKEN) != null

    var onboardingDone: Boolean
        get() = prefs.getBoolean("onboarding_done", false)
        set(v) { prefs.edit().putBoolean("onboarding_done", v).apply() }

    // MARK: - Session (connexion)

    suspend fun login(username: String, password: String) {
        val data: Json
        try {
            // Every ApiError is rethrown from the catch, so data is always assigned once
            // storeTokens is reached.
            data = ApiClient.post("/login", mapOf("username" to username, "password" to password, "platform" to "mobile"))
        } catch (e: ApiError) {
            throw when (e.status) {
                // A 403 keeps the server's error.message when it is non-empty, otherwise a fixed
                // text; a 401 always gets the fixed text.
                403 -> ApiError(403, e.body["error"]["message"].nonEmpty ?: "Acces refuse", e.body)
                401 -> ApiError(401, "Identifiants incorrects", e.body)
                else -> e
            }
        }
        // Tokens and credentials are saved before /profile is fetched, so if fetchProfile throws,
        // login fails but is_logged_in stays true.
        storeTokens(data)
        saveCredentials(username, password)
        // Role renvoye par /login, "client" par defaut.
        val role = data["userType"].nonEmpty ?: "client"
        val profile = fetchProfile()
        UserSession.update(profile, role)
        // This stored id is what restoreSession falls back to when /profile cannot be reached.
        prefs.edit().putString("user_id", UserSession.current.id).apply()
        ActivityTracker.trackAction("login", UserSession.current.email)
        // Runs last, and it swallows its own errors, so a completed login is never undone here.
        createFirstShopIfNeeded(profile)
    }

    // MARK: - Inscription

    suspend fun register(form: RegistrationForm): String {
        val data: Json
        try {
            data = ApiClient.post("/registration", form.getPayload())
        } catch (e: ApiError) {
            throw when (e.status) {
                409 -> ApiError(409, "Cet email est deja utilise", e.body)
                422 -> ApiError(422, e.body["detail"].nonEmpty ?: "Donnees invalides", e.body)
                else -> e
            }
        }
        // Tokens are stored only when the response carries a non-empty token; otherwise the
        // account is created but the user stays logged out.
        if (data["token"].nonEmpty != null) {
            storeTokens(data)
            saveCredentials(form.email, form.password)
        }
        return data["id"].stringValue
    }

    // MARK: - Restauration / profil

    suspend fun restoreSession(): Boolean {
        if (!isLoggedIn) return false
        try {
            // Any exception here, network or decoding, drops to the fallback instead of failing.
            UserSession.update(fetchProfile())
            return true
        } catch (_: Exception) { /* repli ci-dessous */ }
        // /profile injoignable : on garde l'identifiant memorise localement.
        val id = prefs.getString("user_id", "") ?: ""
        UserSession.mutate { it.copy(id = id) }
        // The fallback reports success only if an id was stored earlier; an empty default gives
        // false.
        return id.isNotEmpty()
    }

    suspend fun fetchProfile(): Json = ApiClient.get("/profile")["data"]

    suspend fun updateProfile(firstName: String, lastName: String?, phone: String?, address: String?): Json {
        // Null lastName and phone are sent as empty strings, while address is sent only when
        // non-empty.
        val body = mutableMapOf("firstName" to firstName, "lastName" to (lastName ?: ""), "phone" to (phone ?: ""))
        if (!address.isNullOrEmpty()) body["address"] = address
        val data = ApiClient.patch("/profile", body)["data"]
        // Server values win, with the arguments as fallback; phone is taken from the server as is,
        // and address and photo keep their previous values when absent.
        UserSession.mutate { s ->
            s.copy(
                firstName = data["firstName"].nonEmpty ?: firstName,
                lastName = data["lastName"].nonEmpty ?: (lastName ?: ""),
                phone = data["phone"].stringValue,
                address = address ?: s.address,
                profilePhotoUrl = data["profilePhoto"].nonEmpty?.let { ImageUrl.fix(it) } ?: s.profilePhotoUrl
            )
        }
        return data
    }

    // MARK: - Verification d'identite (OTP)

    suspend fun sendOtp(phone: String) {
        ApiClient.post("/otp/send", mapOf("phone" to phone))
    }

    @Throws(ApiError::class)
    suspend fun verifyOtp(identifier: String, code: String, type: String = "phone") {
        try {
            // Only the field matching type carries the identifier; for example, type "email" sends
            // phone as null.
            ApiClient.post("/otp/verify", mapOf(
                "phone" to if (type == "phone") identifier else null,
                "email" to if (type == "email") identifier else null,
                "code" to code,
                "type" to type
            ))
        } catch (e: ApiError) {
            if (e.status == 422) throw ApiError(422, "Code invalide", e.body)
            throw e
        }
    }

    // Recuperation (flux "mot de passe oublie"). Backend : /password/forgot.
    suspend fun forgotPassword(email: String) {
        ApiClient.post("/password/forgot", mapOf("email" to email))
    }

    // MARK: - Deconnexion

    suspend fun logout() {
        ActivityTracker.trackAction("logout")
        ActivityTracker.flush()  // remonte la session avant d'effacer les jetons
        val refresh = SecureStore.get(SecureStore.Key.REFRESH_TOKEN)
        if (!refresh.isNullOrEmpty()) {
            // runCatching discards any failure of the remote logout, so the local clear below
            // still runs.
            kotlin.runCatching { ApiClient.patch("/session/logout", mapOf("refreshToken" to refresh)) }
        }
        clearLocalSession()
    }

    fun clearLocalSession() {
        SecureStore.clear()
        prefs.edit().remove("user_id").putBoolean("is_logged_in", false).apply()
        UserSession.clear()
    }

    // MARK: - Egalement

    private fun storeTokens(data: Json) {
        SecureStore.set(data["token"].stringValue, SecureStore.Key.AUTH_TOKEN)
        // The refresh token is optional; when it is missing, the previously stored one is not
        // overwritten.
        data["refreshToken"].nonEmpty?.let { SecureStore.set(it, SecureStore.Key.REFRESH_TOKEN) }
        prefs.edit().putBoolean("is_logged_in", true).apply()
    }

    // Memorise les identifiants dans le stockage securise.
    private fun saveCredentials(username: String, password: String) {
        SecureStore.set(username, SecureStore.Key.LOGIN_USERNAME)
        SecureStore.set(password, SecureStore.Key.LOGIN_PASSWORD)
    }

    // Cree une boutique de base si le compte n'en a aucune et qu'une ville ou une adresse
    // est connue. Les erreurs sont ignorees : elles ne font jamais echouer la connexion.
    private suspend fun createFirstShopIfNeeded(profile: Json) {
        try {
            // A single existing shop is enough to skip creation.
            if (ShopService.list().isNotEmpty()) return
            val city = profile["city"].nonEmpty
            val address = profile["address"].nonEmpty
            if (city == null && address == null) return
            // The empty id and isPrimary true describe a new primary shop; latitude and longitude
            // come straight from the profile.
            val shop = Shop(
                id = "",
                label = profile["shopName"].nonEmpty ?: "Ma boutique",
                city = city,
                quarter = profile["quarter"].nonEmpty,
                address = address,
                latitude = profile["latitude"].double,
                longitude = profile["longitude"].double,
                isPrimary = true
            )
            ShopService.create(shop)
        } catch (_: Exception) { /* silencieux : la boutique se remplit plus tard */ }
    }
}
