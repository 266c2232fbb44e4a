package com.lorraren.app.features.catalog

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/** A product image; variantId links it to a variant, if any. */
@Parcelize
data class ProductImage(
    val id: String,
    val url: String,
    val variantId: String?,
    val isPrimary: Boolean,
) : Parcelable
