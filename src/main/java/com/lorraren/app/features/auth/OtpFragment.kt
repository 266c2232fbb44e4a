/*
 * Collects a six-digit one-time code sent to a phone or email address, verifies it, then routes
 * the user onward. Every input comes from the arguments that create packs. onBind wires the code
 * field and the buttons and starts a 30-second countdown that gates resending. verify sends the
 * code to AuthRepository, then either signs in with the stored credentials or decides where to go
 * from session state. The verifying flag and resendIn counter are shared between click handlers
 * and coroutines to block overlapping requests.
 */
package com.lorraren.app.features.auth

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import androidx.core.os.bundleOf
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentOtpBinding
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.col
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.visible
import com.lorraren.app.nav.AppRouter
import com.lorraren.app.nav.pop
import com.lorraren.app.nav.push
import com.lorraren.app.nav.stack
import kotlinx.coroutines.delay

class OtpFragment : BaseFragment<FragmentOtpBinding>(FragmentOtpBinding::inflate) {

    private var verifying = false
    /**
     * Seconds left before resending is allowed; the resend button only acts when this reaches 0.
     */
    private var resendIn = 30

    /**
     * A missing identifier becomes empty and is shown as a generic phone phrase; a missing type is
     * treated as phone.
     */
    private val identifier get() = requireArguments().getString("identifier") ?: ""
    private val type get() = requireArguments().getString("type") ?: "phone"

    /** Credentials used to sign in once the OTP is verified. */
    private val reloginUser get() = requireArguments().getString("user")
    private val reloginPass get() = requireArguments().getString("pass")

    override fun onBind(savedInstanceState: Bundle?) {
        b.topBar.onBack { pop() }; b.topBar.follow(b.scroll); b.content.padTopInset(56); b.scroll.padBottomInset()
        b.art.setIcon(if (type == "email") R.drawable.ic_mail_unread else R.drawable.ic_sms)
        val who = identifier.ifEmpty { "votre telephone" }
        // s marks where the identifier starts, so the colour and font spans cover only the
        // appended identifier.
        b.message.text = SpannableStringBuilder("Entrez le code a 6 chiffres envoye a ").apply {
            val s = length; append(who)
            setSpan(ForegroundColorSpan(requireContext().col(R.color.label)), s, length, 0)
            setSpan(TypefaceSpan(Fonts.semibold(requireContext())), s, length, 0)
        }

        b.otp.onComplete = { verify() }
        // Posted so focus is requested on a later message-loop turn, after the view is attached.
        b.otp.post { b.otp.focus() }
        b.verify.setOnClickListener { verify() }
        // The caller decides whether validation can be deferred.
        b.skip.visible(requireArguments().getBoolean("canSkip"))
        b.skip.setOnClickListener { push(PendingValidationFragment()) }
        b.resend.setOnClickListener {
            if (resendIn == 0) resend()
        }
        // Verify is enabled only for exactly six characters and while no verification is running.
        b.otp.onChange = { b.verify.isEnabled = it.length == 6 && !verifying }
        countdown()
    }

    private fun countdown() = launch {
        // Starting at 30, this shows 30 down to 1 a second apart, then the final render after the
        // loop shows the enabled text at 0.
        while (resendIn > 0) { renderResend(); delay(1000); resendIn-- }
        renderResend()
    }

    private fun renderResend() {
        // The countdown coroutine can outlive the view, so rendering stops once the binding is
        // gone.
        if (!hasView) return
        if (resendIn > 0) {
            b.resend.text = "Renvoyer le code dans ${resendIn} s"
            b.resend.setTextColor(requireContext().col(R.color.secondary_label))
        } else {
            b.resend.text = "Renvoyer le code"
            b.resend.setTextColor(requireContext().col(R.color.brand))
        }
    }

    private fun verify() {
        if (verifying) return
        val code = b.otp.code
        // Also reached from the completion callback; codes shorter than six characters are ignored
        // without feedback.
        if (code.length < 6) return
        verifying = true; b.verify.isEnabled = false; b.verify.setLoading(true)
        launch {
            try {
                AuthRepository.verifyOtp(identifier, b.otp.code, type)
                val u = reloginUser; val p = reloginPass
                // Both credentials must be present; if either is null, the flow falls to the
                // session check.
                if (u != null && p != null) {
                    // The account is now verified: sign in automatically.
                    AuthRepository.login(u, p)
                    Toasts.success(activity, "Compte verifie, bienvenue !")
                    AppRouter.signedIn()
                } else {
                    // Without credentials: continue if the session is live, otherwise back to the start.
                    if (AuthRepository.isLoggedIn) push(PendingValidationFragment())
                    else { Toasts.success(activity, "Verification reussie ! Connectez-vous."); stack?.popToRoot() }
                }
            }
            catch (e: Exception) { if (hasView) b.otp.clear(); toastError(e) }
            finally { verifying = false; if (hasView) b.verify.setLoading(false) }
        }
    }

    private fun resend() = launch {
        // The counter leaves 0 before the request, so a tap while it runs sends nothing more; a
        // failed send gives the button back.
        resendIn = 30
        try {
            // Only phone identifiers send a request, but the success toast and a fresh countdown
            // follow for any type.
            if (type == "phone") AuthRepository.sendOtp(identifier)
            toastSuccess("Code renvoye"); countdown()
        } catch (e: Exception) { resendIn = 0; toastError(e) }
    }

    companion object {
        /**
         * user and pass may be null, which makes verify skip the automatic sign-in.
         */
        fun create(identifier: String, type: String, user: String?, pass: String?, canSkip: Boolean) = OtpFragment().apply {
            arguments = bundleOf("identifier" to identifier, "type" to type, "user" to user, "pass" to pass, "canSkip" to canSkip)
        }
    }
}
