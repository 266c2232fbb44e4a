/*
 * Signs the user in with either an email or a phone number, plus a password. A two-option selector
 * decides which identifier field is visible and which one submit() reads: index 0 is email and
 * index 1 is phone. submit() checks the fields, puts the button into its loading state and calls
 * AuthRepository.login in a coroutine, then AppRouter.signedIn on success. On failure it restores
 * the button only while the view still exists, and shows the error.
 */
package com.lorraren.app.features.auth

import android.os.Bundle
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentLoginBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.visible
import com.lorraren.app.nav.AppRouter
import com.lorraren.app.nav.push

/** Sign-in, root of the AUTH stack: email or phone, and the password. */
class LoginFragment : BaseFragment<FragmentLoginBinding>(FragmentLoginBinding::inflate) {

    override fun onBind(savedInstanceState: Bundle?) {
        b.content.padTopInset(24)
        b.scroll.padBottomInset()

        // The order of the options matters: showMode and submit both take index 0 as email and
        // index 1 as phone.
        b.mode.setOptions(listOf("Email", "Telephone"))
        b.mode.onSelect = { showMode(it) }
        // Applies the current selection once, so the visible field matches the selector before any
        // change fires onSelect.
        showMode(b.mode.selected)

        b.password.onSubmit { submit() }
        b.submit.setOnClickListener { submit() }
        b.forgot.setOnClickListener { push(ForgotPasswordFragment()) }
        b.register.setOnClickListener { push(RegisterFragment()) }
    }

    private fun showMode(index: Int) {
        b.email.visible(index == 0)
        b.phone.visible(index == 1)
    }

    private fun submit() {
        val byPhone = b.mode.selected == 1
        // In phone mode, number is "" when no digits are typed, so the empty check below also
        // catches an untouched phone field.
        val identifier = if (byPhone) b.phone.number else b.email.text.trim()
        val password = b.password.text
        // Only the field for the active mode gets the error. The password is checked only after
        // the identifier passes, so one tap sets at most one error.
        if (identifier.isEmpty()) {
            if (byPhone) b.phone.error = "Entrez votre numero" else b.email.error = "Entrez votre email"
            return
        }
        if (password.isEmpty()) { b.password.error = "Entrez votre mot de passe"; return }
        b.submit.setLoading(true)
        launch {
            try {
                AuthRepository.login(identifier, password)
                Haptics.success(b.submit)
                AppRouter.signedIn()
            } catch (e: Exception) {
                // The view can be gone by the time login fails, so the binding is touched only
                // when hasView is true. On success the loading state is never reset.
                if (hasView) b.submit.setLoading(false)
                toastError(e)
            }
        }
    }
}
