/*
 * Holds one catalog product and writes it into an Android Parcel by hand. writeToParcel writes the
 * fields in a fixed order, and Creator.createFromParcel reads them back in that same order. Any
 * field that is added, removed or moved must be changed on both sides together. CREATOR exposes
 * that reader to the platform.
 */
package com.lorraren.app.features.catalog

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlin.math.roundToInt

data class Product(
    val id: String, val name: String, val description: String, val brand: String?,
    val categoryId: String, val price: Double, val originalPrice: Double?, val imageUrl: String,
    val unit: String?, val stockQuantity: Int, val isAvailable: Boolean, val isNew: Boolean,
    val isPromo: Boolean, val isBestSeller: Boolean, val rating: Double, val barcode: String?,
    val variants: List<VariantGroup>, val images: List<ProductImage>,
) : Parcelable {
    /**
     * Set only when originalPrice is above price and positive. For example, 5000 down to 3750
     * gives 1250 / 5000 * 100 = 25; in every other case it is null.
     */
    val discountPercent: Int? get() = originalPrice?.takeIf { it > price && it > 0 }?.let { ((it - price) / it * 100).roundToInt() }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id); dest.writeString(name); dest.writeString(description)
        dest.writeString(brand); dest.writeString(categoryId)
        dest.writeDouble(price)
        // A 0 or 1 marker comes before the optional old price, so the reader knows whether a
        // double follows.
        if (originalPrice == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(originalPrice) }
        dest.writeString(imageUrl); dest.writeString(unit)
        dest.writeInt(stockQuantity)
        dest.writeInt(if (isAvailable) 1 else 0)
        dest.writeInt(if (isNew) 1 else 0)
        dest.writeInt(if (isPromo) 1 else 0)
        dest.writeInt(if (isBestSeller) 1 else 0)
        dest.writeDouble(rating); dest.writeString(barcode)
        // Each list is written as its size followed by its elements, and the reader repeats its
        // read that many times.
        dest.writeInt(variants.size); variants.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(images.size); images.forEach { it.writeToParcel(dest, flags) }
    }
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Product> {
        override fun createFromParcel(p: Parcel): Product {
            // If a null is read here for a non-null field, the !! throws a NullPointerException.
            val id = p.readString()!!; val name = p.readString()!!; val description = p.readString()!!
            val brand = p.readString(); val categoryId = p.readString()!!
            val price = p.readDouble()
            val originalPrice = if (p.readInt() == 0) null else p.readDouble()
            val imageUrl = p.readString()!!; val unit = p.readString()
            val stockQuantity = p.readInt()
            val isAvailable = p.readInt() != 0; val isNew = p.readInt() != 0
            val isPromo = p.readInt() != 0; val isBestSeller = p.readInt() != 0
            val rating = p.readDouble(); val barcode = p.readString()
            val variantCount = p.readInt()
            val v = ArrayList<VariantGroup>(variantCount).also { l -> repeat(variantCount) { l.add(VariantGroup.CREATOR.createFromParcel(p)) } }
            val imageCount = p.readInt()
            // Images are read through parcelableCreator, which looks up ProductImage's CREATOR,
            // while variants use VariantGroup.CREATOR directly.
            val i = ArrayList<ProductImage>(imageCount).also { l -> repeat(imageCount) { l.add(parcelableCreator<ProductImage>().createFromParcel(p)) } }
            return Product(id, name, description, brand, categoryId, price, originalPrice, imageUrl, unit, stockQuantity, isAvailable, isNew, isPromo, isBestSeller, rating, barcode, v, i)
        }
        override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Product> = Creator()
    }
}
