package com.lorraren.app.core.storage

import android.content.SharedPreferences
import com.lorraren.app.core.config.Prefs

/**
 * Jetons et identifiants de connexion, gardes entre deux lancements dans les preferences
 * de l'app (Prefs.init doit avoir tourne).
 */
object SecureStore {

    enum class Key { AUTH_TOKEN, REFRESH_TOKEN, LOGIN_USERNAME, LOGIN_PASSWORD }

    private val prefs: SharedPreferences get() = Prefs.prefs

    private fun name(key: Key) = "secure_" + key.name.lowercase()

    fun get(key: Key): String? = prefs.getString(name(key), null)

    fun set(value: String, key: Key) {
        prefs.edit().putString(name(key), value).apply()
    }

    fun clear() {
        prefs.edit().apply { Key.values().forEach { remove(name(it)) } }.apply()
    }
}
