package com.lorraren.app.core.config

/**
 * Each getter returns a fixed value; nothing here reads stored preferences.
 */
object AppConfig {

    const val APP_NAME = "Lorraren"

    /**
     * Base URL of the HTTP API.
     */
    val apiBaseUrl: String
        get() = "https://test.api.app.example/api"

    val webSocketUrl: String
        get() = "wss://realtime.app.example/ws"

    val appVersion: String
        get() = "1.0.0"
}
