package com.lorraren.app.design

import android.app.Activity
import android.widget.Toast

/** Short user-facing messages. A null activity (screen already gone) shows nothing. */
object Toasts {
    fun error(activity: Activity?, message: String) = show(activity, message, Toast.LENGTH_LONG)

    fun success(activity: Activity?, message: String) = show(activity, message, Toast.LENGTH_SHORT)

    private fun show(activity: Activity?, message: String, length: Int) {
        activity ?: return
        Toast.makeText(activity, message, length).show()
    }
}
