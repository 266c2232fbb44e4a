/*
 * Exception holding an HTTP status and the parsed response body; a null status marks a request
 * that got no response.
 */
package com.lorraren.app.core.network

class ApiError(
    val status: Int?,
    override val message: String,
    val body: Json = Json(null)
) : Exception(message) {
    val isOffline: Boolean get() = status == null

    companion object {
        /**
         * The message comes from the first non-blank value among error.message, a string error,
         * message and detail, and falls back to "Erreur <status>".
         */
        fun from(status: Int, body: Json): ApiError =
            ApiError(
                status,
                body.get("error").get("message").nonEmpty
                    ?: body.get("error").nonEmpty
                    ?: body.get("message").nonEmpty
                    ?: body.get("detail").nonEmpty
                    ?: "Erreur $status",
                body
            )
    }
}
