/*
 * Keeps one private preferences file, named lorraren, for the whole app, opened through init.
 */
package com.lorraren.app.core.config

import android.content.Context
import android.content.SharedPreferences

/**
 * Plain SharedPreferences for key-value data.
 */
object Prefs {

    /**
     * Reading this before init throws UninitializedPropertyAccessException, and only init can
     * assign it.
     */
    lateinit var prefs: SharedPreferences
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences("lorraren", Context.MODE_PRIVATE)
    }
}
