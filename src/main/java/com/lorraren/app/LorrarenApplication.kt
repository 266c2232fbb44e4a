package com.lorraren.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.lorraren.app.core.config.AppConfig
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.features.auth.AuthRepository
import com.lorraren.app.features.cart.CartStore
import org.osmdroid.config.Configuration

/**
 * Process bootstrap: preferences, server-change reset, cart, map and image
 * caching.
 */
class LorrarenApplication : Application(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        // This must run before resetIfServerChanged, which reads Prefs.prefs.
        Prefs.init(this)
        // Start fresh when the configured server changes (don't carry another account).
        resetIfServerChanged()
        // Runs after the reset, so the cart starts from the preferences as they are once the reset
        // is done.
        CartStore.load()
        // osmdroid needs a real User-Agent.
        Configuration.getInstance().apply {
            userAgentValue = "Lorraren/${AppConfig.appVersion} (Android)"
            osmdroidBasePath = cacheDir.resolve("osmdroid")
            osmdroidTileCache = cacheDir.resolve("osmdroid/tiles")
        }
    }

    /** Track the API base URL — switching server wipes the stale session & cart. */
    private fun resetIfServerChanged() {
        val current = AppConfig.apiBaseUrl
        // A first launch has no stored URL, so it also counts as a change: the session is cleared
        // once and the URL recorded.
        if (Prefs.prefs.getString("lorraren_api_base_url", null) != current) {
            AuthRepository.clearLocalSession()
            Prefs.prefs.edit()
                .remove("lorraren_cart_items")
                .remove("selected_shop_id")
                .putString("lorraren_api_base_url", current)
                .apply()
        }
    }

    /**
     * Images use the same OkHttp client as the API, so its configuration also applies to image
     * requests.
     */
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .okHttpClient(ApiClient.http)
            .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
            .diskCache {
                // The memory cache takes 25% of the app's available memory. The disk cache holds
                // up to 200 × 1024 × 1024 = 209,715,200 bytes.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("images"))
                    .maxSizeBytes(200L * 1024 * 1024)
                    .build()
            }
            // Fade images in as they load.
            .crossfade(250)
            .respectCacheHeaders(false) // ignore server cache headers for the disk cache
            .build()
}
