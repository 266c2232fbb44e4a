/*
 * Wraps View.performHapticFeedback behind one on/off check that reads the preference on every
 * call, so a change applies at once. Every method except tap picks a newer feedback constant on
 * API levels that have it and an older one elsewhere.
 */
package com.lorraren.app.design

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import com.lorraren.app.core.config.Prefs

/** Tactile feedback, gated by the haptics preference. */
object Haptics {
    /**
     * Defaults to true when the key has never been stored.
     */
    private fun enabled() = Prefs.prefs.getBoolean("lorraren_haptics", true)

    /** A light tap. */
    fun tap(v: View) {
        if (enabled()) v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    /** A crisp tick for selections. */
    fun selection(v: View) {
        if (enabled()) v.performHapticFeedback(
            if (Build.VERSION.SDK_INT >= 27) HapticFeedbackConstants.TEXT_HANDLE_MOVE
            else HapticFeedbackConstants.CLOCK_TICK,
        )
    }

    /** Success feedback. */
    fun success(v: View) {
        if (enabled()) v.performHapticFeedback(
            if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM
            else HapticFeedbackConstants.VIRTUAL_KEY,
        )
    }

    /** Error feedback. */
    fun error(v: View) {
        if (enabled()) v.performHapticFeedback(
            if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.REJECT
            else HapticFeedbackConstants.LONG_PRESS,
        )
    }
}
