/*
 * Shows the user's shops and lets them add, edit, delete, set a primary shop or attach photos.
 * load() fetches the list from ShopService into shops and calls render(), which rebuilds the page
 * content from scratch: skeletons while loading, an empty state when there are no shops, or one
 * card per shop. Every action from the top bar, the "…" menu and the photo picker either pushes
 * ShopFormFragment or calls ShopService and then reloads. photoTarget carries the tapped shop from
 * the camera tile to the picker callback.
 */
package com.lorraren.app.features.shops

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

import coil.Coil
import coil.request.ImageRequest

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.utils.ImageUpload
import com.lorraren.app.design.EmptyStateView
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.glass
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.style
import com.lorraren.app.design.withAlpha
import com.lorraren.app.design.map.Maps
import com.lorraren.app.nav.push

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** Lists the user's shops as cards: a mini map of the pin, the label and address, and the shop
 *  photos in a horizontally scrollable row. The top-bar + adds a shop, "…" edits / sets primary /
 *  deletes, and the camera tile at the end of the row uploads photos picked from the gallery. */
class ShopsFragment : PageFragment() {

    override val title = "Mes boutiques"
    override val pageName = "my_shops"

    /**
     * Holds the last list that loaded successfully; load() falls back to it when the service call
     * throws.
     */
    private var shops: List<Shop> = emptyList()
    /**
     * Stays true until the first load() finishes, so render() shows skeletons instead of the empty
     * state.
     */
    private var loading = true

    /** Shop awaiting photos from the multi-picker. */
    private var photoTarget: Shop? = null
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. The contract caps the selection at MAX_PHOTOS. An
     * empty list means the user picked nothing, and a null photoTarget means no camera tile
     * started the pick, so both are ignored.
     */
    private val photos = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_PHOTOS)) { uris ->
        val shop = photoTarget ?: return@registerForActivityResult
        if (uris.isNotEmpty()) addPhotos(shop, uris)
    }

    /**
     * render() runs before the first load, so skeletons appear at once; pull-to-refresh reuses the
     * same load().
     */
    override fun buildPage(savedInstanceState: Bundle?) {
        b.topBar.addIconAction(R.drawable.ic_plus) {
            push(ShopFormFragment.create(newShop()))
        }
        enableRefresh { load() }
        render()
        launch { load() }
    }

    /**
     * Reloads each time the page reappears, so changes saved elsewhere, such as in the pushed
     * form, appear in the list.
     */
    override fun onReappear() { super.onReappear(); launch { load() } }

    /**
     * A blank shop is marked primary only when the list is empty. Tapping + before the first load
     * finishes therefore also yields isPrimary = true.
     */
    private fun newShop() = Shop("", "", isPrimary = shops.isEmpty())

    /**
     * Errors are swallowed and the previous list is kept. loading is cleared even after a failure,
     * so a failed first load shows the empty state. The hasView check skips rendering when the
     * view is gone by the time the call returns.
     */
    private suspend fun load() {
        shops = runCatching { ShopService.list() }.getOrDefault(shops)
        loading = false
        if (hasView) render()
    }

    private fun render() {
        val c = requireContext()
        content.removeAllViews()
        when {
            // Two 20dp-rounded placeholders, each 230dp tall, stand in for cards.
            loading -> repeat(2) {
                add(SkeletonView(c).also { it.radius = c.dp(20) }, 14, c.dpi(230))
            }
            shops.isEmpty() -> add(
                EmptyStateView(c).set(R.drawable.ic_store,
                    "Aucune boutique", "Ajoutez l'adresse de votre boutique pour etre livre.", "Ajouter une boutique") {
                    push(ShopFormFragment.create(newShop()))
                }, 60)
            else -> shops.forEach { shop -> add(card(shop), 14) }
        }
    }

    /**
     * The card is a vertical stack: a 150dp map or placeholder on top, then the text row, the menu
     * button and the photo strip.
     */
    private fun card(shop: Shop): View {
        val c = requireContext()
        return LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            // Primary shop highlighted with a brand ring.
            background = if (shop.isPrimary)
                c.rounded(c.col(R.color.card), 28, c.col(R.color.brand).withAlpha(0.55f), 1.5f)
            else c.panel(28)

            // Top: mini map (or a placeholder when the pin isn't placed yet).
            addView(FrameLayout(c).apply {
                background = c.rounded(c.col(R.color.card), 22); clipToOutline = true
                // latitude and longitude are force-unwrapped here, so this branch depends on
                // hasLocation being true only when both are set.
                if (shop.hasLocation) {
                    addView(MapView(c).apply {
                        Maps.setup(this, false)
                        val point = GeoPoint(shop.latitude!!, shop.longitude!!)
                        controller.setZoom(16.5); controller.setCenter(point)
                        overlays.add(Marker(this).apply {
                            // An anchor of (0.5, 0.5) centres the round pin on the point. A null
                            // infoWindow stops a tap on the marker from opening a bubble.
                            position = point; icon = pinDrawable(); setAnchor(0.5f, 0.5f); infoWindow = null
                        })
                    }, FrameLayout.LayoutParams(-1, -1))
                } else {
                    // Replaces the card-coloured background set above with the soft brand fill for
                    // the placeholder.
                    background = c.rounded(c.col(R.color.brand_soft), 22)
                    addView(TextView(c).apply {
                        text = "Position non definie"; style(13f, Fonts.semibold(c), c.col(R.color.brand))
                        // mutate() keeps the tint from reaching other users of the same drawable.
                        // Explicit bounds are required because setCompoundDrawablesRelative draws
                        // at the drawable's own bounds.
                        setCompoundDrawablesRelative(c.getDrawable(R.drawable.ic_map_pin_off)!!.mutate().apply {
                            setTint(c.col(R.color.brand)); setBounds(0, 0, c.dpi(16), c.dpi(16))
                        }, null, null, null)
                        compoundDrawablePadding = c.dpi(6)
                    }, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                }
                // The badge is added after the map or placeholder, so it draws on top, inset 10dp
                // from the top-start corner.
                if (shop.isPrimary) addView(TextView(c).apply {
                    text = "Principale"; style(12f, Fonts.semibold(c), c.col(R.color.brand))
                    setCompoundDrawablesRelative(c.getDrawable(R.drawable.ic_star)!!.mutate().apply {
                        setTint(c.col(R.color.brand)); setBounds(0, 0, c.dpi(13), c.dpi(13))
                    }, null, null, null)
                    compoundDrawablePadding = c.dpi(4)
                    background = c.glass(999); setPadding(c.dpi(10), c.dpi(6), c.dpi(10), c.dpi(6))
                }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.START)
                    .apply { leftMargin = c.dpi(10); topMargin = c.dpi(10) })
            }, LinearLayout.LayoutParams(-1, c.dpi(150)).apply { setMargins(c.dpi(6), c.dpi(6), c.dpi(6), 0) })

            // Bottom: name + address, "…" menu, photos row.
            addView(LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL; setPadding(c.dpi(14), c.dpi(8), c.dpi(14), c.dpi(14))
                addView(LinearLayout(c).apply {
                    gravity = Gravity.TOP
                    addView(LinearLayout(c).apply {
                        orientation = LinearLayout.VERTICAL
                        addView(TextView(c).apply {
                            text = shop.label; style(19f, Fonts.bold(c), c.col(R.color.label), -0.5f)
                        })
                        addView(TextView(c).apply {
                            text = shop.fullAddress.ifEmpty { "Adresse non renseignee" }
                            style(13f, Fonts.regular(c), c.col(R.color.secondary_label))
                        }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = c.dpi(3) })
                    }, LinearLayout.LayoutParams(0, -2, 1f))
                    addView(ImageView(c).apply {
                        setImageResource(R.drawable.ic_more)
                        imageTintList = android.content.res.ColorStateList.valueOf(c.col(R.color.label))
                        background = c.oval(c.col(R.color.fill)); setPadding(c.dpi(9), c.dpi(9), c.dpi(9), c.dpi(9))
                        contentDescription = "Options"; setOnClickListener { menu(it, shop) }
                    }, LinearLayout.LayoutParams(c.dpi(38), c.dpi(38)))
                })

                // Photos row: each thumbnail loaded with Coil + a trailing camera tile (gallery).
                addView(HorizontalScrollView(c).apply {
                    isHorizontalScrollBarEnabled = false
                    addView(LinearLayout(c).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        // One 64dp centre-cropped thumbnail per image, loaded asynchronously by
                        // Coil into the ImageView. A shop with no images shows only the camera
                        // tile.
                        shop.images.forEach { image ->
                            addView(ImageView(c).apply {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                background = c.rounded(c.col(R.color.fill), 16); clipToOutline = true
                                Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
                                    .data(image.imageUrl).target(this).crossfade(true).build())
                            }, LinearLayout.LayoutParams(c.dpi(64), c.dpi(64)).apply { marginEnd = c.dpi(8) })
                        }
                        // Trailing camera tile: opens the gallery to add photos to this shop.
                        addView(ImageView(c).apply {
                            setImageResource(R.drawable.ic_camera)
                            imageTintList = android.content.res.ColorStateList.valueOf(c.col(R.color.brand))
                            background = c.rounded(c.col(R.color.brand_soft), 16, c.col(R.color.brand).withAlpha(0.3f))
                            setPadding(c.dpi(22), c.dpi(22), c.dpi(22), c.dpi(22))
                            contentDescription = "Ajouter des photos"
                            pressable(0.92f)
                            setOnClickListener {
                                // Set before launching so the picker callback knows which shop's
                                // card was tapped. It is not cleared afterwards, and the next tap
                                // overwrites it.
                                photoTarget = shop
                                photos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                        }, LinearLayout.LayoutParams(c.dpi(64), c.dpi(64)))
                    })
                }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = c.dpi(12) })
            })
        }
    }

    /** Small shop marker drawn as a bitmap (white ring, brand circle + store glyph). */
    private fun pinDrawable(): Drawable {
        // Draws a 32dp bitmap: a white full circle, then a brand circle with a radius 3dp smaller,
        // which leaves a 3dp white ring.
        val c = requireContext()
        val px = c.dpi(32)
        val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = android.graphics.Color.WHITE
        canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint)
        paint.color = c.col(R.color.brand)
        canvas.drawCircle(px / 2f, px / 2f, px / 2f - c.dp(3), paint)
        c.getDrawable(R.drawable.ic_store)!!.mutate().apply {
            setTint(android.graphics.Color.WHITE)
            // Insetting 9dp on each side of 32dp leaves a 14dp square for the white store glyph.
            setBounds(c.dpi(9), c.dpi(9), px - c.dpi(9), px - c.dpi(9))
        }.draw(canvas)
        return BitmapDrawable(resources, bmp)
    }

    private fun menu(anchor: View, shop: Shop) {
        // Item ids 0, 1 and 2 drive the when below. "Definir comme principale" is offered only for
        // shops that are not already primary.
        PopupMenu(requireContext(), anchor).apply {
            menu.add(0, 0, 0, "Modifier")
            if (!shop.isPrimary) menu.add(0, 1, 1, "Definir comme principale")
            menu.add(0, 2, 2, "Supprimer")
            setOnMenuItemClickListener {
                when (it.itemId) {
                    0 -> push(ShopFormFragment.create(shop))
                    // Sends only the isPrimary flag. The success haptic and the reload run only if
                    // the update does not throw; any exception is shown as an error toast.
                    1 -> launch { try { ShopService.update(shop.id, mapOf("isPrimary" to true)); Haptics.success(anchor); load() } catch (e: Exception) { toastError(e) } }
                    // Deletion goes through a confirmation dialog; "Annuler" just dismisses it.
                    2 -> MaterialAlertDialogBuilder(requireContext())
                        .setTitle("Supprimer ${shop.label} ?")
                        .setPositiveButton("Supprimer") { _, _ -> launch {
                            try { ShopService.delete(shop.id); toastSuccess("Boutique supprimee"); load() } catch (e: Exception) { toastError(e) }
                        } }
                        .setNegativeButton("Annuler", null).show()
                }
                // Returning true marks the click as handled.
                true
            }
            show()
        }
    }

    /** Upload the picked photos, attach them to the shop and refresh the list. */
    private fun addPhotos(shop: Shop, uris: List<Uri>) {
        // Each URI is decoded and uploaded in turn. A URI that fails to decode or upload is
        // dropped rather than aborting the batch. For example, with 3 picks and one failed upload,
        // the 2 URLs are attached and the toast reads "2 photo(s) ajoutee(s)".
        launch {
            val urls = uris.mapNotNull { uri ->
                val bmp = ImageUpload.load(requireContext(), uri) ?: return@mapNotNull null
                runCatching { ImageUpload.upload(bmp, "shops") }.getOrNull()
            }
            // If nothing uploaded, the shop is left unchanged and no addImages call is made.
            if (urls.isEmpty()) { Toasts.error(activity, "Echec de l'envoi des photos"); return@launch }
            try { ShopService.addImages(shop.id, urls); toastSuccess("${urls.size} photo(s) ajoutee(s)"); load() }
            catch (e: Exception) { toastError(e) }
        }
    }

    /**
     * Upper bound on how many images the multi-picker lets the user select at once.
     */
    companion object { private const val MAX_PHOTOS = 6 }
}
