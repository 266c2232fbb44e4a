/*
 * Turns API calls into OkHttp requests built from AppConfig.apiBaseUrl and the stored bearer
 * token, runs them on the IO dispatcher, and returns the parsed JSON body or throws ApiError. The
 * verb helpers go through send, which encodes the body and decides whether a 401 may renew the
 * session. perform records each call with ActivityTracker and, on a 401, calls refresh before
 * retrying once. refresh makes concurrent callers share one renewal, first through the stored
 * refresh token and then through a relogin. Tokens live in SecureStore, so a retry must reread the
 * bearer after renewal.
 */
package com.lorraren.app.core.network

import com.lorraren.app.core.config.AppConfig
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.tracking.ActivityTracker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Couche HTTP typee : base_url, bearer, JSON, erreurs, refresh au 401. Renouvelle via le
 *  refreshToken puis, a defaut, via un relogin (login+pass). */
object ApiClient {
    /**
     * One client is shared by every call; writes may take 60 seconds, twice the connect and read
     * limits.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val json = "application/json".toMediaType()

    suspend fun get(path: String, query: Map<String, Any?>? = null): Json =
        send("GET", path, query, null)
    suspend fun post(path: String, body: Any? = null): Json = send("POST", path, null, body)
    suspend fun patch(path: String, body: Any? = null): Json = send("PATCH", path, null, body)
    suspend fun put(path: String, body: Any? = null): Json = send("PUT", path, null, body)
    suspend fun delete(path: String): Json = send("DELETE", path, null, null)

    /** Upload multipart (POST /uploads). */
    suspend fun upload(data: ByteArray, fileName: String, mimeType: String, bucket: String): Json {
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, data.toRequestBody(mimeType.toMediaType()))
            .build()
        // The bucket goes in the query string as bucketName, while the file travels as the
        // multipart field "file".
        val req = request("POST", "/uploads", mapOf("bucketName" to bucket), multipart)
        // With allowRefresh false, a 401 here is thrown as ApiError with no renewal or retry.
        return perform(req, allowRefresh = false)
    }

    private suspend fun send(method: String, path: String, query: Map<String, Any?>?, body: Any?): Json {
        // OkHttp rejects POST, PATCH and PUT without a body and GET with one, so body-less writes
        // get an empty JSON body and the other verbs get null.
        val bodyRaw = when {
            body != null -> Json.wrap(body).toString().toRequestBody(json)
            method == "POST" || method == "PATCH" || method == "PUT" -> "".toRequestBody(json)
            else -> null
        }
        // The match is exact, so a login, registration or refresh call never renews on 401 and
        // cannot recurse into refresh; "/login?x" would not match.
        val isAuth = path in setOf("/login", "/registration", "/session/refresh")
        return perform(request(method, path, query, bodyRaw), allowRefresh = !isAuth)
    }

    private fun request(method: String, path: String, query: Map<String, Any?>?, body: okhttp3.RequestBody?): Request {
        val cleanPath = path.split("?", limit = 2)
        val url = (AppConfig.apiBaseUrl.trimEnd('/') + cleanPath[0] + (if (cleanPath.size > 1) "?" + cleanPath[1] else "")).toHttpUrl().newBuilder()
        query?.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v.toString()) }
        val builder = Request.Builder().url(url.build()).method(method, body)
            .header("Accept", "application/json")
        // An empty stored token sends no Authorization header at all.
        SecureStore.get(SecureStore.Key.AUTH_TOKEN)?.let { if (it.isNotEmpty()) builder.header("Authorization", "Bearer $it") }
        return builder.build()
    }

    /**
     * Only IOException becomes an ApiError with no status; other exceptions pass through. A
     * response with no body is passed to Json.parse as null.
     */
    private suspend fun execute(request: Request): Pair<Int, Json> = withContext(Dispatchers.IO) {
        try {
            http.newCall(request).execute().use { resp ->
                resp.code to Json.parse(resp.body?.string())
            }
        } catch (e: IOException) {
            throw ApiError(null, "Connexion impossible. Verifiez votre connexion internet.")
        }
    }

    /** Execute + suivi (Activity) + refresh au 401 + retry. */
    private suspend fun perform(request: Request, allowRefresh: Boolean): Json {
        // Every completed attempt is tracked, including failures and the retry, but a network
        // error thrown by execute skips tracking.
        val started = System.currentTimeMillis()
        val (status, body) = execute(request)
        ActivityTracker.trackApiCall(request.method, request.url.encodedPath, status, started)

        if (status in 200..299) return body
        // Renewal is worth trying only if a refresh token or a stored password exists; relogin
        // also needs the username.
        val canRenew = SecureStore.get(SecureStore.Key.REFRESH_TOKEN) != null ||
            SecureStore.get(SecureStore.Key.LOGIN_PASSWORD) != null
        if (status == 401 && allowRefresh && canRenew) {
            if (refresh()) {
                // The retry copies the original request and replaces its bearer with the renewed
                // one. With allowRefresh false, a second 401 throws instead of looping.
                val retried = request.newBuilder().apply {
                    SecureStore.get(SecureStore.Key.AUTH_TOKEN)?.let { header("Authorization", "Bearer $it") }
                }.build()
                return perform(retried, allowRefresh = false)
            }
        }
        throw ApiError.from(status, body)
    }

    // Concurrent refresh coalescing: only ONE refresh/relogin runs at a time;
    // all other callers await its result.
    private val refreshLock = Mutex()
    /**
     * Guarded by refreshLock. It is non-null only while a leader is renewing, and every caller
     * arriving then shares its result.
     */
    private var refreshInFlight: CompletableDeferred<Boolean>? = null

    private suspend fun refresh(): Boolean {
        val deferred: CompletableDeferred<Boolean>
        val isLeader: Boolean
        refreshLock.withLock {
            val existing = refreshInFlight
            if (existing != null) {
                deferred = existing
                isLeader = false
            } else {
                val fresh = CompletableDeferred<Boolean>()
                refreshInFlight = fresh
                deferred = fresh
                isLeader = true
            }
        }
        // Followers do no work; they resume with the leader's outcome and retry with whatever
        // token is now stored.
        if (!isLeader) return deferred.await()
        var success = false
        try {
            // Short-circuit: relogin runs only when refreshTokens returns false.
            success = refreshTokens() || reloginTokens()
        } finally {
            // Also when the leader is cancelled or fails, so a later 401 never waits on a renewal that ended.
            withContext(NonCancellable) { refreshLock.withLock { refreshInFlight = null } }
            // Completing after clearing the slot releases waiters even when the leader threw. In
            // that case they get false while the exception goes on to the leader's caller.
            deferred.complete(success)
        }
        return success
    }

    /** Renouvelle le bearer par relogin (username/password stockes). */
    private suspend fun reloginTokens(): Boolean {
        // Both stored credentials are required; if either is missing, relogin fails without a
        // network call.
        val u = SecureStore.get(SecureStore.Key.LOGIN_USERNAME) ?: return false
        val p = SecureStore.get(SecureStore.Key.LOGIN_PASSWORD) ?: return false
        val req = Request.Builder()
            .url(AppConfig.apiBaseUrl.trimEnd('/') + "/login")
            .post(Json.wrap(mapOf("username" to u, "password" to p, "platform" to "mobile")).toString().toRequestBody(json))
            .header("Accept", "application/json").build()
        return try {
            val (code, body) = execute(req)
            // Success needs exactly status 200 and a non-empty token. The refresh token is
            // replaced only when the response carries a non-empty one, otherwise the old one is
            // kept.
            val token = body["token"].nonEmpty
            if (code == 200 && token != null) {
                SecureStore.set(token, SecureStore.Key.AUTH_TOKEN)
                body["refreshToken"].nonEmpty?.let { SecureStore.set(it, SecureStore.Key.REFRESH_TOKEN) }
                true
            } else false
        } catch (e: ApiError) { false }
    }

    /** Renouvelle le bearer via le refreshToken stocke. */
    private suspend fun refreshTokens(): Boolean {
        // Same rules as relogin: 200 and a non-empty token are required, and a network failure
        // surfaces as ApiError and yields false.
        val refresh = SecureStore.get(SecureStore.Key.REFRESH_TOKEN) ?: return false
        val req = Request.Builder()
            .url(AppConfig.apiBaseUrl.trimEnd('/') + "/session/refresh")
            .post(Json.wrap(mapOf("refreshToken" to refresh)).toString().toRequestBody(json))
            .header("Accept", "application/json").build()
        return try {
            val (code, body) = execute(req)
            val token = body["token"].nonEmpty
            if (code == 200 && token != null) {
                SecureStore.set(token, SecureStore.Key.AUTH_TOKEN)
                body["refreshToken"].nonEmpty?.let { SecureStore.set(it, SecureStore.Key.REFRESH_TOKEN) }
                true
            } else false
        } catch (e: ApiError) { false }
    }
}

/**
 * Returns the first non-empty value among links[0], path, url and data.url, or null when none is
 * set.
 */
val Json.uploadedUrl: String?
    get() = get("links").get(0).nonEmpty
        ?: get("path").nonEmpty
        ?: get("url").nonEmpty
        ?: get("data").get("url").nonEmpty
