/*
 * Runs a four-step sign-up inside one fragment. step holds the current index. show() makes one of
 * four step containers visible and updates the label, heading, button text and progress bar.
 * next() checks the current step before moving on. Typed values stay in the views until the last
 * step, when submit() copies them into the form. The shop type and map position are written to the
 * form as soon as they are chosen. Submitting registers the account, sends an OTP to the phone and
 * pushes the OTP screen with the credentials.
 */
package com.lorraren.app.features.auth

import android.content.res.ColorStateList
import android.os.Bundle
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentRegisterBinding
import com.lorraren.app.databinding.ViewShopTypeBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.TextFieldView
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.visible
import com.lorraren.app.design.map.MapPickerFragment
import com.lorraren.app.nav.pop
import com.lorraren.app.nav.push

/** Inscription en quatre etapes : identite, mot de passe, type de boutique, boutique et position. */
class RegisterFragment : BaseFragment<FragmentRegisterBinding>(FragmentRegisterBinding::inflate) {

    /**
     * Receives userType and the coordinates immediately; the text fields are copied in only by
     * submit().
     */
    private val form = RegistrationForm()
    private var step = 0

    /**
     * One title/subtitle pair per step, read by index in show(). There must be four entries, in
     * the same order as step0..step3.
     */
    private val headings = listOf(
        "Vos informations" to "Pour creer votre compte et vous joindre.",
        "Mot de passe" to "Il vous servira a vous connecter.",
        "Votre activite" to "Quel type de commerce tenez-vous ?",
        "Votre boutique" to "Ou devons-nous livrer vos commandes ?",
    )

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        b.header.padTopInset()
        b.footer.padBottomInset()
        b.progressTrack.background = ctx.capsule(ctx.col(R.color.fill))
        b.progressFill.background = ctx.capsule(ctx.col(R.color.brand))
        // With the pivot on the left edge, scaleX grows the fill from the left. Worked case: index
        // 1 gives scale 2/4 = 0.5, so half the track is filled.
        b.progressFill.pivotX = 0f

        // Back steps to the previous page and leaves the fragment only from the first page.
        b.back.setOnClickListener { if (step > 0) show(step - 1) else pop() }
        b.next.setOnClickListener { next() }

        typeCard(b.typeRetailer, RETAILER, R.drawable.ic_store, "Detaillant", "Boutique, epicerie ou kiosque de quartier")
        typeCard(b.typeSemi, SEMI_WHOLESALER, R.drawable.ic_inventory, "Semi-grossiste", "Vous revendez a d'autres commercants")
        // Paints both cards from the form's current userType before any tap.
        renderTypes()

        b.mapCard.background = ctx.rounded(ctx.col(R.color.brand_soft), 22)
        b.mapIcon.imageTintList = ColorStateList.valueOf(ctx.col(R.color.brand))
        b.mapCard.pressable(0.98f)
        b.mapCard.setOnClickListener {
            // Opens the picker at the stored coordinates, which stay null until a position is
            // picked, as renderMap's null check shows.
            MapPickerFragment.show(this, form.latitude, form.longitude) { lat, lng, fields ->
                form.latitude = lat; form.longitude = lng
                // As in the shop form: the map fills what it knows, a typed landmark is kept.
                fields?.let { f ->
                    if (f.city.isNotEmpty()) b.city.text = f.city
                    if (f.quarter.isNotEmpty()) b.quarter.text = f.quarter
                    // City and quarter are overwritten by any non-empty map value, but the street
                    // fills the address only while it is empty.
                    if (f.street.isNotEmpty() && b.address.text.isEmpty()) b.address.text = f.street
                }
                // Switches the card to its position-saved texts and icon.
                renderMap()
            }
        }
        renderMap()
        // Every step-dependent view is set by show(), so starting at index 0 sets up the whole
        // screen.
        show(0)
    }

    private fun show(index: Int) {
        step = index
        // Exactly one of the four step containers is visible at a time.
        listOf(b.step0, b.step1, b.step2, b.step3).forEachIndexed { i, v -> v.visible(i == index) }
        b.stepLabel.text = "Etape ${index + 1} sur 4"
        b.title.text = headings[index].first
        b.subtitle.text = headings[index].second
        b.next.text = if (index == 3) "Creer mon compte" else "Continuer"
        // Worked case: index 3 gives scaleX 4/4 = 1.0, a full bar, animated over 250 ms.
        b.progressFill.animate().scaleX((index + 1) / 4f).setDuration(250).start()
        // The steps share one scroll view, so each new step starts at its top.
        b.scroll.scrollTo(0, 0)
    }

    private fun next() {
        // Step 2, the shop type, has no case here, so it always advances.
        when (step) {
            0 -> {
                // All three fields and the phone are checked before returning, so every missing
                // field is flagged in one tap.
                val ok = required(b.firstName, b.lastName, b.email)
                if (b.phone.number.isEmpty()) b.phone.error = REQUIRED
                if (!ok || b.phone.number.isEmpty()) return
            }
            1 -> {
                if (!required(b.password, b.passwordConfirm)) return
                // The two passwords are compared untrimmed, exactly as typed.
                if (b.password.text != b.passwordConfirm.text) {
                    b.passwordConfirm.error = "Les mots de passe ne correspondent pas"; return
                }
            }
            3 -> {
                // The last step never calls show(): it submits only when all four shop fields are
                // filled, and returns either way.
                if (required(b.shopName, b.city, b.quarter, b.address)) submit()
                return
            }
        }
        show(step + 1)
    }

    /** Puts the error on every blank field; true when none is blank. */
    private fun required(vararg fields: TextFieldView): Boolean {
        var ok = true
        // isBlank treats whitespace-only text as empty. Non-blank fields keep whatever error they
        // already had.
        fields.forEach { if (it.text.isBlank()) { it.error = REQUIRED; ok = false } }
        return ok
    }

    private fun submit() {
        // Text fields are trimmed; both passwords are kept as typed.
        form.firstName = b.firstName.text.trim()
        form.lastName = b.lastName.text.trim()
        form.email = b.email.text.trim()
        form.phone = b.phone.number
        form.password = b.password.text
        form.passwordConfirm = b.passwordConfirm.text
        form.shopName = b.shopName.text.trim()
        form.city = b.city.text.trim()
        form.quarter = b.quarter.text.trim()
        form.address = b.address.text.trim()
        b.next.setLoading(true)
        launch {
            try {
                AuthRepository.register(form)
                // The OTP goes out only after register succeeds. If sendOtp throws, the catch runs
                // after the account has already been created.
                AuthRepository.sendOtp(form.phone)
                // The button leaves its loading state before the OTP screen is pushed on top.
                b.next.setLoading(false)
                // The credentials let the OTP screen sign in once the number is verified.
                push(OtpFragment.create(form.phone, "phone", form.email, form.password, AuthRepository.isLoggedIn))
            } catch (e: Exception) {
                b.next.setLoading(false)
                toastError(e)
            }
        }
    }

    /**
     * Fills a type card's fixed content; a tap records the value in the form and repaints both
     * cards.
     */
    private fun typeCard(card: ViewShopTypeBinding, value: String, icon: Int, label: String, text: String) {
        card.icon.setImageResource(icon)
        card.label.text = label
        card.text.text = text
        card.root.pressable(0.98f)
        card.root.setOnClickListener {
            Haptics.selection(it)
            form.userType = value
            renderTypes()
        }
    }

    private fun renderTypes() {
        val ctx = requireContext()
        // Pairs each card with its value, so exactly the card matching form.userType is drawn as
        // selected.
        listOf(b.typeRetailer to RETAILER, b.typeSemi to SEMI_WHOLESALER).forEach { (card, value) ->
            val on = form.userType == value
            // Selected: brand_soft fill with a 1.5 brand border. Otherwise: surface fill with a
            // width-1 separator border.
            card.root.background = ctx.rounded(
                ctx.col(if (on) R.color.brand_soft else R.color.surface), 18,
                ctx.col(if (on) R.color.brand else R.color.separator), if (on) 1.5f else 1,
            )
            card.icon.imageTintList = ColorStateList.valueOf(ctx.col(if (on) R.color.brand else R.color.secondary_label))
        }
    }

    private fun renderMap() {
        // The card counts as placed only when both coordinates are set.
        val placed = form.latitude != null && form.longitude != null
        b.mapIcon.setImageResource(if (placed) R.drawable.ic_location else R.drawable.ic_map_fill)
        b.mapTitle.text = if (placed) "Position enregistree" else "Placer sur la carte"
        b.mapSubtitle.text = if (placed) "Touchez pour ajuster" else "Pour que le livreur trouve votre boutique"
    }

    private companion object {
        const val RETAILER = "retailer"
        const val SEMI_WHOLESALER = "semi_wholesaler"
        const val REQUIRED = "Champ obligatoire"
    }
}
