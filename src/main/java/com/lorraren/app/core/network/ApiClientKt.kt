package com.lorraren.app.core.network

/**
 * The first non-blank candidate wins, checked in this order: links[0], path, url, data.url. Null
 * when none is set.
 */
val Json.uploadedUrl: String?
    get() = get("links").get(0).nonEmpty
        ?: get("path").nonEmpty
        ?: get("url").nonEmpty
        ?: get("data").get("url").nonEmpty
