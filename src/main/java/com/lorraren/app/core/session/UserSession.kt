/*
 * Holds the signed-in user as one immutable State in a StateFlow. update replaces it from a
 * profile object, mutate edits a copy, and clear resets it to defaults. Observers collect flow,
 * and one-off reads use current.
 */
package com.lorraren.app.core.session

import com.lorraren.app.core.network.Json
import com.lorraren.app.core.utils.ImageUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Utilisateur connecte, lu depuis GET /profile ; vide une fois deconnecte. */
object UserSession {

    data class State(
        val id: String = "",
        val email: String = "",
        val firstName: String = "",
        val lastName: String = "",
        val phone: String = "",
        val address: String = "",
        val profilePhotoUrl: String = "",
        val kycStatus: String = "",
        val role: String = "",
    ) {
        /**
         * Blank parts are dropped, so "Ana" and "" give "Ana" with no trailing space.
         */
        val fullName: String get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
        /**
         * Empty names give an empty string.
         */
        val initials: String get() = (firstName.take(1) + lastName.take(1)).uppercase()
        val isKycApproved: Boolean get() = kycStatus == "approved"
        /** Passer commande demande une identite verifiee. */
        val canWrite: Boolean get() = isKycApproved
        /**
         * Only id decides, so the default State reads as signed out.
         */
        val isLoggedIn: Boolean get() = id.isNotEmpty()
    }

    private val state = MutableStateFlow(State())
    val flow: StateFlow<State> = state.asStateFlow()
    val current: State get() = state.value

    /**
     * Every field is replaced. role is never read from profile and is "client" unless given.
     */
    fun update(profile: Json, role: String = "client") {
        state.value = State(
            id = profile["id"].stringValue,
            email = profile["email"].stringValue,
            firstName = profile["firstName"].stringValue,
            lastName = profile["lastName"].stringValue,
            phone = profile["phone"].stringValue,
            address = profile["address"].stringValue,
            profilePhotoUrl = ImageUrl.fix(profile["profilePhoto"].nonEmpty),
            kycStatus = profile["kycStatus"].stringValue,
            role = role,
        )
    }

    /**
     * StateFlow.update retries if the value changed meanwhile, so transform can run more than
     * once.
     */
    fun mutate(transform: (State) -> State) = state.update(transform)

    fun clear() {
        state.value = State()
    }
}
