package com.lorraren.app.features.shops

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Image d'une boutique. */
@Parcelize
data class ShopImage(
    val id: String,
    val imageUrl: String,
    val sortOrder: Int,
) : Parcelable
