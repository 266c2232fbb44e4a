package com.lorraren.app.features.catalog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.lorraren.app.R
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.ViewFloatingCartBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.popIn
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.features.cart.CartStore
import kotlinx.coroutines.launch

/**
 * Barre flottante « voir le panier ». Apparaît avec une animation à rebond
 * quand le panier contient au moins un article, disparaît (fade + slide bas)
 * quand il revient vide.
 *
 * Le compteur réagit en temps réel via [CartStore.items]. La barre ne se
 * soucie que du panier.
 */
class FloatingCartBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflating with this view as the parent attaches the layout directly inside the FrameLayout.
     */
    private val v = ViewFloatingCartBinding.inflate(LayoutInflater.from(context), this)

    /** Callback enclenché au tap de la barre. */
    var onOpen: (() -> Unit)? = null
    /** True from the start of the exit slide, while the bar is still visible. */
    private var leaving = false

    init {
        // Leaves room for the count badge's pop animation to draw outside this view's bounds.
        clipChildren = false
        v.bar.background = rounded(context, col(context, R.color.brand), 28)
        v.count.background = capsule(context, col(context, R.color.gold))
        v.bar.pressable(0.97f)
        // The haptic fires even when no onOpen callback is set.
        v.bar.setOnClickListener { Haptics.tap(it); onOpen?.invoke() }
        // État initial : invisible tant que le panier n'a rien.
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without a lifecycle owner no collection starts, so the bar never renders and stays GONE.
        val owner = findViewTreeLifecycleOwner() ?: return
        // The collection is bound to the owner's lifecycle, not to this view's attachment.
        owner.lifecycleScope.launch {
            CartStore.items.collect { render() }
        }
    }

    internal fun render() {
        val hasItems = !CartStore.isEmpty
        // The count and total refresh on every emission, so the text is already current when the
        // bar next appears.
        v.count.text = CartStore.totalQuantity.toString()
        v.total.text = Format.fcfa(CartStore.total)
        // The visibility flag tells a first appearance from a count change; a bar still sliding out
        // enters again, and its exit end action is cancelled with the exit.
        if (hasItems && (visibility != VISIBLE || leaving)) {
            // Première apparition — entrée avec rebond.
            leaving = false
            visibility = VISIBLE
            // Starts 80dp below, the same offset the exit slide ends at.
            translationY = dp(80)
            alpha = 0f
            animate().translationY(0f).alpha(1f).setDuration(380)
                .setInterpolator(OvershootInterpolator(1.1f)).start()
        } else if (hasItems) {
            // Le compteur change → micro-rebond de la pastille.
            v.count.popIn()
        } else if (visibility == VISIBLE) {
            // Vidée → glisse et s'efface.
            leaving = true
            animate().translationY(dp(80)).alpha(0f).setDuration(220)
                .withEndAction { visibility = GONE }.start()
        }
    }
}
