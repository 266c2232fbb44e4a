package com.lorraren.app.core.config

/**
 * The server URLs come from the JVM system properties lorraren.apiBaseUrl and lorraren.webSocketUrl
 * when set (e.g. the stand-in server in stubs/), else the fixed values below; nothing here reads
 * stored preferences.
 */
object AppConfig {

    const val APP_NAME = "Lorraren"

    /**
     * Base URL of the HTTP API.
     */
    val apiBaseUrl: String
        get() = System.getProperty("lorraren.apiBaseUrl") ?: "https://test.api.app.example/api"

    val webSocketUrl: String
        get() = System.getProperty("lorraren.webSocketUrl") ?: "wss://realtime.app.example/ws"

    val appVersion: String
        get() = "1.0.0"
}
