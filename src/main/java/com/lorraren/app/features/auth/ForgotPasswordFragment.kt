/*
 * Lets the user ask for a password reset email. A text watcher keeps submit enabled only while the
 * email field holds non-blank text. Both the keyboard action and the button call send, which runs
 * the request in a coroutine. On success the screen becomes a confirmation, and the sent flag
 * makes the next button press pop back instead of resending. On failure the button leaves its
 * loading state and the error is shown as a toast.
 */
package com.lorraren.app.features.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentForgotBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.visible
import com.lorraren.app.nav.pop

/** Forgot password -> reset email sent. */
class ForgotPasswordFragment : BaseFragment<FragmentForgotBinding>(FragmentForgotBinding::inflate) {

    /**
     * Set only after a successful request; once true, the submit button navigates back.
     */
    private var sent = false

    override fun onBind(savedInstanceState: Bundle?) {
        b.topBar.onBack { pop() }
        b.topBar.follow(b.scroll)
        b.content.padTopInset(56)
        b.scroll.padBottomInset()

        b.art.setIcon(R.drawable.ic_key)

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                b.submit.isEnabled = !b.email.text.isBlank()
            }
        }
        b.email.edit.addTextChangedListener(watcher)
        // Starts disabled because the watcher fires only on later edits.
        b.submit.isEnabled = false

        b.email.onSubmit { send() }
        b.submit.setOnClickListener {
            if (sent) pop() else send()
        }
    }

    private fun send() {
        // Guards the keyboard submit path, which does not check the button's enabled state.
        if (b.email.text.isBlank()) return
        b.submit.setLoading(true)
        launch {
            try {
                // The trimmed address is sent, and the same trimmed text appears in the
                // confirmation message.
                AuthRepository.forgotPassword(b.email.text.trim())
                Haptics.success(b.root)
                sent = true
                b.art.setIcon(R.drawable.ic_drafts)
                b.title.text = "Verifiez vos emails"
                b.message.text =
                    "Si un compte existe pour ${b.email.text.trim()}, vous recevrez un lien " +
                        "pour choisir un nouveau mot de passe."
                // Hiding the field prevents the address from being edited after the email is sent.
                b.email.visible(false)
                b.submit.setLoading(false)
                b.submit.text = "Retour a la connexion"
            } catch (e: Exception) {
                b.submit.setLoading(false)
                toastError(e)
            }
        }
    }
}
