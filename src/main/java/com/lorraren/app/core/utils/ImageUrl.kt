package com.lorraren.app.core.utils

import com.lorraren.app.core.config.AppConfig
import java.net.URI

/**
 * Les serveurs stockent parfois des URL pointant vers localhost/minio. Ce helper
 * remplace ces hôtes selon l'URL de base de l'API.
 */
object ImageUrl {

    // En production, les hôtes localhost:9000 / minio:9000 sont remplacés
    // par cette base fixe.
    private const val PROD_STORAGE_BASE = "https://test.api.storage-host.example"

    /**
     * Production is inferred from a substring of the API base URL.
     */
    private val isProd: Boolean
        get() = AppConfig.apiBaseUrl.contains("storage-host.example")

    fun fix(url: String?): String {
        // Null and empty both give an empty string.
        if (url.isNullOrEmpty()) return ""

        if (isProd) {
            return url
                .replace("http://localhost:9000", PROD_STORAGE_BASE)
                .replace("http://minio:9000", PROD_STORAGE_BASE)
        }

        // Dev local : remappe vers l'hôte de l'URL de base de l'API.
        val host = runCatching { URI(AppConfig.apiBaseUrl).host }.getOrNull() ?: "localhost"
        // Any localhost port is kept and only its host swapped; minio is remapped only on port
        // 9000.
        return url
            .replace("http://localhost:", "http://$host:")
            .replace("http://minio:9000", "http://$host:9000")
    }

}
