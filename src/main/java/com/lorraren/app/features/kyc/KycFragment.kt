/*
 * Shows the identity-verification page: a status card, then either a read-only list of the
 * documents the server returned or a checklist where the user supplies one image per document
 * type. buildPage renders at once from the session's cached status, then loadStatus fetches the
 * server state and renders again. Tapping a row calls choose, which records the pending type in
 * picking and launches the camera or the gallery; the result reaches set, which stores a bitmap in
 * images and re-renders. submit uploads every stored image, posts the list, marks the session as
 * submitted and reloads the status. render always rebuilds the whole page from these fields.
 */
package com.lorraren.app.features.kyc

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.core.utils.ImageUpload
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.StatusPillView
import com.lorraren.app.design.StepProgressView
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.eyebrow
import com.lorraren.app.design.iconBadge
import com.lorraren.app.design.panel
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.style
import com.lorraren.app.design.withAlpha
import java.io.File

/** Vérification d'identité — checklist de 5 documents + statut. */
class KycFragment : PageFragment() {
    override val title = "Verification"
    override val pageName = "kyc"

    /**
     * The id is the key into images and, through apiType, the type sent to the server; the hint
     * shows only until an image is chosen.
     */
    private data class DocType(val id: String, val title: String, @DrawableRes val icon: Int, val hint: String)

    /**
     * Icon, tint, title and message for the status card, picked by status in statusCard.
     */
    private data class Quad(@DrawableRes val icon: Int, @ColorRes val color: Int, val title: String, val message: String)

    /**
     * List order sets the step numbers and the upload order; the submit button needs an image for
     * every entry.
     */
    private val docTypes = listOf(
        DocType("id_document_recto", "Piece d'identite — Recto", R.drawable.ic_badge, "CNI, passeport ou permis"),
        DocType("id_document_verso", "Piece d'identite — Verso", R.drawable.ic_badge, "Face arriere du document"),
        DocType("shop_photo", "Photo de la boutique", R.drawable.ic_store, "Facade avec l'enseigne visible"),
        DocType("business_proof", "Justificatif d'activite", R.drawable.ic_doc, "Patente, registre ou facture"),
        DocType("selfie", "Selfie de verification", R.drawable.ic_face, "Visage bien eclaire"),
    )
    /**
     * Recto and verso both map to "id_document", so a submission holds two entries of that type;
     * "selfie" passes through unchanged.
     */
    private fun apiType(id: String) = if (id.startsWith("id_document")) "id_document" else id

    /**
     * Bitmaps chosen on this screen, keyed by DocType id; their count drives the counter, the
     * progress bar and the button state.
     */
    private val images = mutableMapOf<String, Bitmap>()
    /**
     * Items from the status response's data array, used for the submitted rows and the rejection
     * reason.
     */
    private var documents = listOf<Json>()
    private var status: String = ""
    private var submitting = false
    /**
     * Set when the chooser opens and read by set(uri) when a picker returns, since the picker
     * results do not carry the document type.
     */
    private var picking: DocType? = null
    /**
     * TakePicture returns only a success flag, so the target Uri is kept here for the camera
     * callback.
     */
    private var cameraUri: Uri? = null
    private var button: MaterialButton? = null
    /**
     * In these statuses the checklist is hidden; "rejected", an empty status or any other value
     * keeps it open.
     */
    private val locked get() = status in setOf("approved", "submitted", "reviewing")

    /**
     * Both launchers are registered as field initializers, because the Activity Result API
     * requires registration before the fragment is started.
     */
    private val gallery = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> uri?.let { set(it) } }
    private val camera = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok -> if (ok) cameraUri?.let { set(it) } }

    override fun buildPage(savedInstanceState: Bundle?) {
        // The cached session status lets the first render show the right card before the network
        // answers.
        status = UserSession.current.kycStatus
        render()
        launch { loadStatus() }
    }

    private suspend fun loadStatus() {
        // Any failure or missing response ends here, leaving the current status and documents as
        // they are.
        val res = runCatching { ApiClient.get("/kyc/status") }.getOrNull() ?: return
        documents = res["data"].array
        // Only a non-empty kycStatus replaces the local status, and it is written back to the
        // session too.
        res["kycStatus"].nonEmpty?.let { s -> status = s; UserSession.mutate { u -> u.copy(kycStatus = s) } }
        // The request can finish after the views are gone, so render only runs while hasView
        // holds.
        if (hasView) render()
    }

    private fun render() {
        val c = requireContext()
        // Every state change redraws from scratch, so the views hold no state of their own.
        content.removeAllViews()
        add(statusCard(), 8)

        if (locked) {
            // Locked pages drop the bottom area and return early, so no submit button is built.
            b.bottom.visibility = View.GONE
            // With locked status and no documents, only the status card remains.
            if (documents.isNotEmpty()) {
                val h = TextView(c).apply { text = "Documents soumis"; style(20f, Fonts.bold(c), col(c, R.color.label), -0.5f) }
                add(h, 20)
                documents.forEach { add(submittedRow(it), 12) }
            }
            return
        }

        // Checklist
        val header = LinearLayout(c).apply { gravity = Gravity.BOTTOM }
        header.addView(TextView(c).apply {
            text = "Documents a fournir"; style(20f, Fonts.bold(c), col(c, R.color.label), -0.5f)
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(TextView(c).apply {
            // For example, three images out of five types shows "3/5".
            text = "${images.size}/${docTypes.size}"; style(15f, Fonts.bold(c), col(c, R.color.brand))
        })
        // progression
        val bar = StepProgressView(c).apply { set(docTypes.size, images.size, col(c, R.color.brand), heightDp = 6) }
        val progLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = c.dpi(10) }
        add(LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }.also { col ->
            col.addView(header)
            col.addView(bar, progLp)
        }, 20)
        // Steps are numbered from 1: index 0 gives "Etape 1".
        docTypes.forEachIndexed { i, d -> add(docRow(d, i + 1), 12) }
        add(TextView(c).apply {
            text = "Vos documents sont chiffres et uniquement utilises pour verifier votre compte."
            style(12f, Fonts.medium(c), col(c, R.color.secondary_label))
            val shield = c.getDrawable(R.drawable.ic_shield_lock)!!.mutate().apply { setTint(col(c, R.color.secondary_label)); setBounds(0, 0, c.dpi(14), c.dpi(14)) }
            setCompoundDrawablesRelative(shield, null, null, null)
            compoundDrawablePadding = c.dpi(6)
        }, 16)

        // The button is rebuilt on each render; the reference is kept for submit and finish.
        button = bottomButton("Soumettre mes documents") { submit() }
        // With four of five images, or while an upload runs, the button stays disabled.
        button?.isEnabled = images.size == docTypes.size && !submitting
    }

    private fun statusCard(): View {
        val c = requireContext()
        // The first non-empty rejectionReason among the documents becomes the message of the
        // rejected card.
        val rejection = documents.mapNotNull { it["rejectionReason"].nonEmpty }.firstOrNull()
        // Any status not listed here, including an empty one, shows the invitation to verify.
        val v: Quad = when (status) {
            "approved" -> Quad(R.drawable.ic_verified, R.color.success, "Compte verifie", "Vous pouvez commander sans restriction.")
            "submitted" -> Quad(R.drawable.ic_send, R.color.info, "Documents envoyes", "Ils seront examines prochainement.")
            "reviewing" -> Quad(R.drawable.ic_hourglass, R.color.warning, "Verification en cours", "Vous serez notifie(e) du resultat.")
            "rejected" -> Quad(R.drawable.ic_cancel, R.color.danger, "Documents refuses", rejection ?: "Veuillez soumettre de nouveaux documents conformes.")
            else -> Quad(R.drawable.ic_verified_user, R.color.brand, "Verifiez votre identite", "Pour acceder a toutes les fonctionnalites, soumettez vos documents.")
        }
        val col = col(c, v.color)
        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            // Gradient from the status color at 14% alpha to the card color.
            background = GradientDrawable(GradientDrawable.Orientation.TR_BL, intArrayOf(col.withAlpha(0.14f), col(c, R.color.card))).apply { cornerRadius = c.dp(28) }
            setPadding(c.dpi(20), c.dpi(20), c.dpi(20), c.dpi(20))
        }
        // icône dégradé circulaire
        val badge = ImageView(c).apply {
            setImageResource(v.icon); imageTintList = ColorStateList.valueOf(Color.WHITE)
            background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(col.withAlpha(0.75f), col)).apply { shape = GradientDrawable.OVAL }
            setPadding(c.dpi(16), c.dpi(16), c.dpi(16), c.dpi(16)); elevation = c.dp(6)
        }
        card.addView(badge, LinearLayout.LayoutParams(c.dpi(58), c.dpi(58)))
        card.addView(TextView(c).apply { text = v.title; style(24f, Fonts.bold(c), col(c, R.color.label), -0.7f) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = c.dpi(14) })
        card.addView(TextView(c).apply { text = v.message; style(15f, Fonts.regular(c), col(c, R.color.secondary_label)) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = c.dpi(4) })
        return card
    }

    private fun docRow(d: DocType, number: Int): View {
        val c = requireContext()
        // Whether an image exists decides the thumbnail, the hint text and the action icon.
        val image = images[d.id]
        val row = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL; background = c.panel(24); setPadding(c.dpi(12), c.dpi(12), c.dpi(12), c.dpi(12)) }
        // Vignette
        val thumb = FrameLayout(c).apply {
            background = c.rounded(col(c, R.color.brand_soft), 18); clipToOutline = true
            // The -1 sizes are MATCH_PARENT, so the photo fills the clipped thumbnail.
            if (image != null) addView(ImageView(c).apply { setImageBitmap(image); scaleType = ImageView.ScaleType.CENTER_CROP }, FrameLayout.LayoutParams(-1, -1))
            else addView(ImageView(c).apply { setImageResource(d.icon); imageTintList = ColorStateList.valueOf(col(c, R.color.brand)) },
                FrameLayout.LayoutParams(c.dpi(22), c.dpi(22), Gravity.CENTER))
        }
        row.addView(thumb, LinearLayout.LayoutParams(c.dpi(60), c.dpi(60)))

        val col = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
        col.addView(TextView(c).apply { eyebrow("Etape $number", col(c, R.color.tertiary_label)) })
        col.addView(TextView(c).apply { text = d.title; style(15f, Fonts.semibold(c), col(c, R.color.label)) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = c.dpi(3) })
        col.addView(TextView(c).apply { text = if (image == null) d.hint else "Touchez pour remplacer"; style(12f, Fonts.medium(c), col(c, R.color.secondary_label)) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = c.dpi(3) })
        row.addView(col, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = c.dpi(14) })

        // Action
        val action = ImageView(c).apply {
            if (image == null) {
                setImageResource(R.drawable.ic_plus); imageTintList = ColorStateList.valueOf(col(c, R.color.on_brand))
                background = c.getDrawable(R.drawable.live_dot)?.mutate()?.also { dr -> dr.setTint(col(c, R.color.brand)) }
                setPadding(c.dpi(4), c.dpi(4), c.dpi(4), c.dpi(4))
            } else { setImageResource(R.drawable.ic_check_circle); imageTintList = ColorStateList.valueOf(col(c, R.color.success)) }
        }
        row.addView(action, LinearLayout.LayoutParams(c.dpi(24), c.dpi(24)))
        row.pressable(0.98f)
        // Tapping a filled row opens the chooser again; a new image replaces the old one under the
        // same id.
        row.setOnClickListener { choose(d) }
        return row
    }

    private fun submittedRow(d: Json): View {
        val c = requireContext()
        // A missing status counts as pending; any value other than approved or rejected gets the
        // warning color and "En attente".
        val status = d["status"].nonEmpty ?: "pending"
        val color = col(c, when (status) { "approved" -> R.color.success; "rejected" -> R.color.danger; else -> R.color.warning })
        // Recto and verso both come back as "id_document" and share one label; unknown types show
        // their raw value.
        val label = when (d["type"].stringValue) {
            "id_document" -> "Piece d'identite"; "shop_photo" -> "Photo de la boutique"
            "business_proof" -> "Justificatif d'activite"; "selfie" -> "Selfie"; else -> d["type"].stringValue
        }
        val row = LinearLayout(c).apply { gravity = Gravity.CENTER_VERTICAL; background = c.panel(22); setPadding(c.dpi(12), c.dpi(12), c.dpi(12), c.dpi(12)) }
        row.addView(c.iconBadge(R.drawable.ic_doc, col(c, R.color.brand), 36))
        row.addView(TextView(c).apply { text = label; style(15f, Fonts.semibold(c), col(c, R.color.label)) },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = c.dpi(12) })
        row.addView(StatusPillView(c).apply { set(when (status) { "approved" -> "Approuve"; "rejected" -> "Refuse"; else -> "En attente" }, color) })
        return row
    }

    private fun choose(d: DocType) {
        // picking is set before the dialog shows, so it is already in place when either picker
        // returns.
        picking = d
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(d.title)
            .setItems(arrayOf("Prendre une photo", "Choisir dans la galerie")) { _, which ->
                if (which == 0) {
                    // Captures go under the cache directory; the id plus the current time gives
                    // each photo a new file name.
                    val dir = File(requireContext().cacheDir, "camera").apply { mkdirs() }
                    val f = File(dir, "${d.id}_${System.currentTimeMillis()}.jpg")
                    // FileProvider needs an authority matching the provider the app declares, here
                    // the package name plus ".files".
                    cameraUri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.files", f)
                    camera.launch(cameraUri!!)
                } else gallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            .show()
    }

    private fun set(uri: Uri) {
        // Without a pending type the result is dropped.
        val d = picking ?: return
        launch {
            // If loading gives no bitmap, images stays unchanged but the page still re-renders.
            ImageUpload.load(requireContext(), uri)?.let { images[d.id] = it }
            if (hasView) render()
        }
    }

    private fun submit() {
        // No button means no render has built one, so nothing happens.
        val btn = button ?: return
        submitting = true; btn.setLoading(true)
        launch {
            try {
                // Types with no image add nothing to the list; the rest follow docTypes order.
                val docs = docTypes.flatMap { d ->
                    val image = images[d.id] ?: return@flatMap emptyList<Map<String, String>>()
                    val url = try { ImageUpload.upload(image, "documents", "${d.id}.jpg") }
                    catch (e: Exception) { Toasts.error(activity, "Erreur upload ${d.title}: ${e.message}"); return@launch }
                    listOf(mapOf("type" to apiType(d.id), "fileUrl" to url))
                }
                // The body has the form {"documents": [{"type": ..., "fileUrl": ...}, ...]}.
                ApiClient.post("/kyc/submit", mapOf("documents" to docs))
                UserSession.mutate { u -> u.copy(kycStatus = "submitted") }
                ActivityTracker.trackAction("kyc_submit")
                toastSuccess("Documents envoyes")
                // Clearing the images and setting "submitted" makes the next render take the
                // locked branch.
                images.clear(); status = "submitted"
                // loadStatus renders by itself on success; the extra render covers the case where
                // it returns early.
                loadStatus(); if (hasView) render()
            } catch (e: Exception) { toastError(e) } finally { finish() }
        }
    }

    /**
     * The loading state is cleared on the last button built, and only while the view exists.
     */
    private fun finish() { submitting = false; if (hasView) button?.setLoading(false) }
}
