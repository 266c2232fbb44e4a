/*
 * Builds a profile-editing page: an avatar slot that opens the system image picker, text fields
 * prefilled from UserSession.current, and a save button. Picking an image runs upload, which loads
 * the bitmap, uploads it, patches the profile photo and updates the session, while a spinner
 * overlays the avatar. Saving sends the trimmed field values through AuthRepository.updateProfile
 * and pops the page on success. Both async paths check hasView before touching views, because they
 * can finish after the view is gone.
 */
package com.lorraren.app.features.profile

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.utils.ImageUpload
import com.lorraren.app.core.utils.ImageUrl
import com.lorraren.app.design.TextFieldView
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.oval
import com.lorraren.app.design.setLoading
import com.lorraren.app.features.auth.AuthRepository
import com.lorraren.app.nav.pop

class EditProfileFragment : PageFragment() {
    override val title = "Mon profil"
    private lateinit var avatar: AvatarView
    private lateinit var uploading: View

    /**
     * The launcher is created as a property initializer so it is registered before the fragment
     * starts. A null uri means the picker was dismissed, and nothing happens.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) upload(uri)
    }

    override fun buildPage(savedInstanceState: Bundle?) {
        val s = UserSession.current
        val ctx = requireContext()

        val pickSlot = FrameLayout(ctx).apply {
            avatar = AvatarView(ctx)
            avatar.set(s.profilePhotoUrl, s.initials, 112)
            addView(avatar, FrameLayout.LayoutParams(ctx.dpi(112), ctx.dpi(112), Gravity.CENTER))
            uploading = ProgressBar(ctx).apply {
                visibility = View.GONE
                indeterminateTintList = ColorStateList.valueOf(0xFFFFFFFF.toInt())
            }
            addView(uploading, FrameLayout.LayoutParams(ctx.dpi(30), ctx.dpi(30), Gravity.CENTER))
            val cam = ImageView(ctx).apply {
                setImageResource(R.drawable.ic_camera)
                imageTintList = ColorStateList.valueOf(0xFFFFFFFF.toInt())
                background = ctx.oval(ctx.col(R.color.brand), ctx.col(R.color.canvas), 3)
                setPadding(ctx.dpi(10), ctx.dpi(10), ctx.dpi(10), ctx.dpi(10))
                elevation = ctx.dp(6)
            }
            // The badge is centered, then pushed 40dp right and 40dp down, which places it at the
            // lower-right of the 112dp avatar.
            addView(cam, FrameLayout.LayoutParams(ctx.dpi(36), ctx.dpi(36), Gravity.CENTER).apply {
                leftMargin = ctx.dpi(40); topMargin = ctx.dpi(40)
            })
            // Tapping anywhere in the slot, not only the badge, opens the picker limited to
            // images.
            setOnClickListener {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
        }
        // The slot is 132dp tall, which leaves 20dp around the 112dp avatar for the offset badge.
        add(pickSlot, height = ctx.dpi(132))

        val first = field("Prenom", s.firstName, R.drawable.ic_person, 3)
        val last = field("Nom", s.lastName, R.drawable.ic_person, 3)
        val phone = field("Telephone", s.phone, R.drawable.ic_phone, 2)
        val address = field("Adresse", s.address, R.drawable.ic_location, 0)
        val email = field("Email", s.email, R.drawable.ic_mail, 1)
        // The email is shown but disabled and dimmed, and the save call never sends it.
        email.isEnabled = false; email.edit.isEnabled = false; email.alpha = 0.6f

        // A blank first name stops the save silently. The other fields may be empty.
        bottomButton("Enregistrer") { btn ->
            if (first.text.isBlank()) return@bottomButton
            btn.setLoading(true)
            launch {
                try {
                    AuthRepository.updateProfile(
                        first.text.trim(), last.text.trim(), phone.text.trim(), address.text.trim())
                    toastSuccess("Profil mis a jour")
                    pop()
                } catch (e: Exception) {
                    toastError(e)
                    // On failure the button leaves its loading state only if the view still
                    // exists. On success it stays loading while the page is popped.
                    if (hasView) btn.setLoading(false)
                }
            }
        }
    }

    /** kind: 1 = email, 2 = phone, 3 = capitalized words, anything else = capitalized sentences. */
    private fun field(label: String, value: String, icon: Int, kind: Int): TextFieldView {
        val ctx = requireContext()
        return TextFieldView(ctx).also {
            it.label.text = label
            it.edit.inputType = when (kind) {
                1 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                2 -> InputType.TYPE_CLASS_PHONE
                3 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            it.text = value
            it.setIconRes(icon)
            // Each field is added to the page as it is built, so the order of calls in buildPage
            // is the order on screen.
            add(it, 18)
        }
    }

    private fun upload(uri: Uri) {
        uploading.visibility = View.VISIBLE
        launch {
            try {
                // If the image cannot be loaded, the coroutine returns without a toast, and the
                // finally block still hides the spinner.
                val bmp = ImageUpload.load(requireContext(), uri) ?: return@launch
                val url = ImageUpload.upload(bmp, "profile")
                ApiClient.patch("/profile", mapOf("profilePhoto" to url))
                // The server receives the raw upload URL, while the session stores it after
                // ImageUrl.fix.
                UserSession.mutate { it.copy(profilePhotoUrl = ImageUrl.fix(url)) }
                if (hasView) avatar.set(UserSession.current.profilePhotoUrl, UserSession.current.initials, 112)
                toastSuccess("Photo mise a jour")
            } catch (e: Exception) {
                toastError(e)
            } finally {
                // The spinner is hidden after success, failure or an early return, unless the view
                // is already gone.
                if (hasView) uploading.visibility = View.GONE
            }
        }
    }
}
