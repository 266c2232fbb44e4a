@file:JvmName("BaseFragmentKt")

package com.lorraren.app.base

import android.os.Parcelable
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment

/** Reads a required Parcelable argument from this fragment's arguments. */
inline fun <reified T : Parcelable> Fragment.arg(key: String): T =
    BundleCompat.getParcelable(requireArguments(), key, T::class.java)!!
