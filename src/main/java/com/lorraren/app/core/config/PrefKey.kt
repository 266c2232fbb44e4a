/*
 * Gathers the fixed key strings for stored key-value settings and app state in one object, so each
 * key is spelled in exactly one place.
 */
package com.lorraren.app.core.config

object PrefKey {
    const val API_BASE_URL = "lorraren_api_base_url"
    const val IS_LOGGED_IN = "is_logged_in"
    const val USER_ID = "user_id"
    const val ACCOUNT_STATUS = "account_status"
    const val ONBOARDING_DONE = "onboarding_done"
    const val RECENT_SEARCHES = "lorraren_recent_searches"
    const val CART_ITEMS = "lorraren_cart_items"
    const val SELECTED_SHOP_ID = "selected_shop_id"
    const val PUSH = "lorraren_push"
    const val HAPTICS = "lorraren_haptics"
}
