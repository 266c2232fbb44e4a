/*
 * Holds one catalog category with its id, display name, optional image URL and product count. It
 * can be written to and rebuilt from an Android Parcel so it can travel between screens. getIcon
 * picks a built-in drawable by testing the lowercased name for substrings.
 */
package com.lorraren.app.features.catalog

import android.os.Parcel
import android.os.Parcelable
import com.lorraren.app.R

data class Category(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val productCount: Int
) : Parcelable {

    /**
     * Fields are written in a fixed order: id, name, imageUrl, productCount. createFromParcel must
     * read them back in exactly this order, or values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeInt(productCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Category> {
        /**
         * id and name are asserted non-null because writeToParcel always writes non-null values
         * for them; imageUrl is read as-is and may be null.
         */
        override fun createFromParcel(parcel: Parcel): Category = Category(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt()
        )
        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
    }

    fun getIcon(): Int {
        // Matching is by raw substring on the lowercased name, with no accent stripping and no
        // word boundaries, and the first branch that matches wins. For example "Jus et sodas" hits
        // "jus" and gives ic_drink. A name spelled "Bébé" does not contain "bebe", so it falls
        // through to ic_category.
        val n = name.lowercase()
        return when {
            "eau" in n -> R.drawable.ic_water
            "jus" in n || "boisson" in n -> R.drawable.ic_drink
            "biere" in n || "vin" in n -> R.drawable.ic_wine
            "lait" in n -> R.drawable.ic_grocery
            "conserve" in n -> R.drawable.ic_inventory
            "pate" in n || "riz" in n -> R.drawable.ic_rice
            "huile" in n -> R.drawable.ic_oil
            "sucre" in n -> R.drawable.ic_grocery
            "farine" in n -> R.drawable.ic_bag
            "savon" in n || "dentifrice" in n || "hygiene" in n -> R.drawable.ic_soap
            "entretien" in n -> R.drawable.ic_clean
            "bebe" in n -> R.drawable.ic_baby
            "snack" in n || "biscuit" in n -> R.drawable.ic_cookie
            "cafe" in n || "the" in n -> R.drawable.ic_coffee
            "epice" in n -> R.drawable.ic_flame
            "cosmet" in n -> R.drawable.ic_spa
            "mayo" in n || "margarine" in n -> R.drawable.ic_grocery
            "detergent" in n -> R.drawable.ic_clean
            else -> R.drawable.ic_category
        }
    }
}
