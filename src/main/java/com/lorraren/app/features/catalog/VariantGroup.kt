/*
 * Makes a typed list of product variants parcelable: writeToParcel writes the type, the item
 * count, then each variant, and createFromParcel reads them back in that exact order.
 */
package com.lorraren.app.features.catalog

import android.os.Parcel
import android.os.Parcelable

/** A group of product variants of one type, with its options. */
data class VariantGroup(val type: String, val items: List<ProductVariant>) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeInt(items.size)
        for (v in items) v.writeToParcel(dest, flags)
    }
    companion object CREATOR : Parcelable.Creator<VariantGroup> {
        override fun createFromParcel(parcel: Parcel): VariantGroup {
            val type = parcel.readString()!!
            // The count sizes the list and sets how many variants are read; a count of 3 means
            // three ProductVariant reads follow the int.
            val count = parcel.readInt()
            val items = ArrayList<ProductVariant>(count)
            repeat(count) { items.add(ProductVariant.CREATOR.createFromParcel(parcel)) }
            return VariantGroup(type, items)
        }
        override fun newArray(size: Int): Array<VariantGroup?> = arrayOfNulls(size)
    }
}
