/*
 * Holds one selectable option of a product and writes it to an Android Parcel field by field;
 * createFromParcel must read in the same order as writeToParcel.
 */
package com.lorraren.app.features.catalog

import android.os.Parcel
import android.os.Parcelable

data class ProductVariant(
    val id: String,
    val type: String,
    val value: String,
    val label: String?,
    val meta: String?,
    val priceModifier: Double,
    val stockQuantity: Int,
    val isDefault: Boolean,
) : Parcelable {
    /**
     * Falls back to the raw value when no label is set.
     */
    val displayName: String get() = label ?: value

    companion object CREATOR : Parcelable.Creator<ProductVariant> {
        /**
         * The first three strings are required, so a null there throws.
         */
        override fun createFromParcel(p: Parcel) = ProductVariant(
            p.readString()!!, p.readString()!!, p.readString()!!, p.readString(),
            p.readString(), p.readDouble(), p.readInt(), p.readInt() != 0)
        override fun newArray(size: Int) = arrayOfNulls<ProductVariant>(size)
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id); writeString(type); writeString(value); writeString(label)
        writeString(meta); writeDouble(priceModifier); writeInt(stockQuantity)
        // Stored as 1 or 0, then read back as true for any non-zero value.
        writeInt(if (isDefault) 1 else 0)
    }
}
