/*
 * Turns API status strings into fixed order states that carry a display title, icon and color, and
 * works out from each state its timeline position and which actions apply. Unknown or null input
 * from the API falls back to RECEIVED.
 */
package com.lorraren.app.features.orders

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lorraren.app.R

/** Unified view of an order's lifecycle. */
enum class OrderStatus(val title: String, @DrawableRes val icon: Int, @ColorRes val colorRes: Int) {
    RECEIVED("Recue", R.drawable.ic_inbox, R.color.info),
    PREPARING("En preparation", R.drawable.ic_box, R.color.brand),
    READY("Prete", R.drawable.ic_verified, R.color.brand),
    IN_TRANSIT("En route", R.drawable.ic_truck, R.color.warning),
    DELIVERING("En reception", R.drawable.ic_near_me, R.color.warning),
    DELIVERED("Livree", R.drawable.ic_home, R.color.success),
    PROBLEMATIC("Probleme", R.drawable.ic_warning, R.color.danger),
    CANCELLED("Annulee", R.drawable.ic_cancel, R.color.danger),
    ;

    /**
     * PROBLEMATIC and CANCELLED are not in TIMELINE, so indexOf returns -1 and they report step 0,
     * the same as RECEIVED.
     */
    val step: Int get() = TIMELINE.indexOf(this).coerceAtLeast(0)

    val isActive get() = this !in setOf(DELIVERED, CANCELLED, PROBLEMATIC)
    /** Only cancellable while received or in preparation. */
    val isCancellable get() = this == RECEIVED || this == PREPARING
    val isTrackable get() = this == IN_TRANSIT || this == DELIVERING

    companion object {
        val TIMELINE = listOf(RECEIVED, PREPARING, READY, IN_TRANSIT, DELIVERING, DELIVERED)

        /**
         * Matching ignores case, and several values share one state: "validated" becomes VALIDATED
         * and maps to READY.
         */
        fun fromApi(value: String?): OrderStatus = when (value?.uppercase()) {
            "PREPARING", "UPDATED" -> PREPARING
            "READY_FOR_DELIVERY", "VALIDATED" -> READY
            "IN_TRANSIT" -> IN_TRANSIT
            "DELIVERING" -> DELIVERING
            "DELIVERED" -> DELIVERED
            "PROBLEMATIC" -> PROBLEMATIC
            "CANCELLED" -> CANCELLED
            else -> RECEIVED
        }
    }
}
