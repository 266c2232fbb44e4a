/*
 * Holds mutable sign-up fields and flattens them into a key-value payload. The five basic fields
 * are always sent, even when empty. The other strings are sent only when non-empty, and each
 * coordinate only when non-null.
 */
package com.lorraren.app.features.auth

data class RegistrationForm(
    var email: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var password: String = "",
    var passwordConfirm: String = "",
    var phone: String = "",
    var userType: String = "retailer",
    var shopName: String = "",
    var shopType: String = "",
    var city: String = "",
    var quarter: String = "",
    var address: String = "",
    var latitude: Double? = null,
    var longitude: Double? = null,
    var profilePhoto: String? = null
) {
    fun getPayload(): Map<String, Any> = buildMap {
        // Basic info
        put("email", email)
        put("firstName", firstName)
        put("lastName", lastName)
        put("password", password)
        put("passwordConfirm", passwordConfirm)

        // Optional strings, skipped when empty
        val strMap = listOf(
            "phone" to phone,
            "userType" to userType,
            "shopName" to shopName,
            "shopType" to shopType,
            "city" to city,
            "quarter" to quarter,
            "address" to address,
            "profilePhoto" to (profilePhoto ?: "")
        )
        // A null profilePhoto becomes "" above, so it is skipped here. userType defaults to
        // "retailer", so it is sent unless it is cleared.
        for ((k, v) in strMap) {
            if (v.isNotEmpty()) {
                put(k, v)
            }
        }

        // Optional doubles
        latitude?.let { put("latitude", it) }
        // Each coordinate is checked on its own, so latitude can be sent without longitude.
        longitude?.let { put("longitude", it) }
    }
}
