package com.lorraren.app.nav

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.lorraren.app.R
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.features.auth.AuthRepository
import com.lorraren.app.features.auth.LoginFragment
import com.lorraren.app.features.auth.OnboardingFragment
import com.lorraren.app.features.auth.SplashFragment
import com.lorraren.app.features.main.MainFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Top-level flow router. On attach it drops a launching screen into
 * root_container, restores the session, then swaps into onboarding / auth /
 * main based on persisted state. All phase changes go through a fragment
 * replace in root_container.
 */
object AppRouter {

    enum class Phase { LAUNCHING, ONBOARDING, AUTH, MAIN }

    var phase: Phase = Phase.LAUNCHING
        private set

    private var activity: AppCompatActivity? = null

    fun attach(activity: AppCompatActivity, restored: Boolean) {
        this.activity = activity
        // When the activity is recreated and root_container already holds a screen past the splash,
        // the splash and session restore are skipped so the restored screen stays. A restored splash
        // starts them again, as the old activity's scope ended the first run.
        if (restored && activity.supportFragmentManager
                .findFragmentById(R.id.root_container).let { it != null && it !is SplashFragment }) return

        show(SplashFragment(), animate = false)
        activity.lifecycleScope.launch { start() }
    }

    fun detach(activity: AppCompatActivity) {
        // The reference is cleared only for the same instance, so a newer activity attached before
        // the old one detaches is kept.
        if (this.activity === activity) this.activity = null
    }

    /** Decide where the user goes after the splash delay. */
    private suspend fun start() {
        val a = activity ?: return
        // Splash holds for a minimum time while the session is restored.
        val minimumSplash = a.lifecycleScope.async { delay(1100) }
        val restored = AuthRepository.restoreSession()
        minimumSplash.await()

        if (restored) {
            ActivityTracker.start()
            go(Phase.MAIN)
        } else {
            AuthRepository.clearLocalSession()
            go(if (AuthRepository.onboardingDone) Phase.AUTH else Phase.ONBOARDING)
        }
    }

    fun finishOnboarding() {
        AuthRepository.onboardingDone = true
        go(Phase.AUTH)
    }

    fun signedIn() {
        ActivityTracker.start()
        go(Phase.MAIN)
    }

    suspend fun signOut() {
        RealtimeService.disconnect()
        AuthRepository.logout()
        go(Phase.AUTH)
    }

    fun go(next: Phase) {
        // phase is updated even when show skips the transaction because there is no activity, or
        // defers it because the state is saved.
        phase = next
        val fragment: Fragment = when (next) {
            Phase.LAUNCHING -> SplashFragment()
            Phase.ONBOARDING -> OnboardingFragment()
            Phase.AUTH -> StackHostFragment.create(LoginFragment::class.java)
            Phase.MAIN -> MainFragment()
        }
        show(fragment, animate = true)
    }

    private fun show(fragment: Fragment, animate: Boolean) {
        val a = activity ?: return
        val fm = a.supportFragmentManager
        // commit() throws once state is saved, so the change waits until the activity is resumed again.
        if (fm.isStateSaved) { a.lifecycleScope.launch { a.withResumed { show(fragment, animate) } }; return }
        val tx = fm.beginTransaction()
        if (animate) tx.setCustomAnimations(R.anim.phase_in, R.anim.phase_out)
        tx.replace(R.id.root_container, fragment)
        tx.commit()
    }
}
