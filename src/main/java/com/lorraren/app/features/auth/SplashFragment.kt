/*
 * Plays a one-shot brand intro on bind. The glow grows from 0.6 scale while it fades in, the logo
 * shrinks slightly, and the name fades and rises 24 px after a 150 ms delay, all running at the
 * same time.
 */
package com.lorraren.app.features.auth

import android.os.Bundle
import android.view.animation.OvershootInterpolator
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentSplashBinding

/** Splash = brand reveal. */
class SplashFragment : BaseFragment<FragmentSplashBinding>(FragmentSplashBinding::inflate) {

    override fun onBind(savedInstanceState: Bundle?) {
        // These start values must be set before animate(), since the animators run from the
        // current values.
        b.glow.scaleX = .6f; b.glow.scaleY = .6f; b.glow.alpha = 0f
        b.glow.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(900)
            .setInterpolator(OvershootInterpolator(.6f)).start()
        b.logo.animate().scaleX(0.93333334f).scaleY(0.93333334f).setDuration(900).start()
        b.name.alpha = 0f; b.name.translationY = 24f
        b.name.animate().alpha(1f).translationY(0f).setDuration(700).setStartDelay(150).start()
    }
}
