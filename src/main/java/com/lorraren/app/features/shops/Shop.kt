/*
 * Represents a shop location that is built from a JSON object, sent back to a server as a
 * key-value payload, and passed between Android components as a Parcelable with a hand-written
 * layout. writeToParcel and CREATOR must handle the same fields in the same order, using the same
 * null flags, or reads will misalign.
 */
package com.lorraren.app.features.shops

import android.os.Parcel
import android.os.Parcelable
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.utils.ImageUrl
import kotlinx.parcelize.parcelableCreator

data class Shop(
    val id: String,
    var label: String,
    var city: String? = null,
    var quarter: String? = null,
    var address: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var isPrimary: Boolean = false,
    val createdAt: String? = null,
    val images: List<ShopImage> = emptyList(),
) : Parcelable {
    /**
     * Joins the non-null, non-empty parts with the address first. For example, address "12 Rue", a
     * null quarter and city "Lyon" give "12 Rue, Lyon".
     */
    val fullAddress: String
        get() = listOfNotNull(address, quarter, city).filter { it.isNotEmpty() }.joinToString(", ")
    val hasLocation: Boolean get() = latitude != null && longitude != null

    /**
     * Leaves out id, createdAt and images. An optional field is added only when it is non-null, so
     * empty strings are still sent.
     */
    val payload: Map<String, Any>
        get() = buildMap {
            put("label", label); put("isPrimary", isPrimary)
            city?.let { put("city", it) }; quarter?.let { put("quarter", it) }
            address?.let { put("address", it) }; latitude?.let { put("latitude", it) }; longitude?.let { put("longitude", it) }
        }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id); dest.writeString(label); dest.writeString(city); dest.writeString(quarter); dest.writeString(address)
        // A 0 flag means null, and a 1 flag is followed by the double, because a bare double
        // cannot stand for null.
        if (latitude == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(latitude!!) }
        if (longitude == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(longitude!!) }
        dest.writeInt(if (isPrimary) 1 else 0); dest.writeString(createdAt)
        // The count is written first so the reader knows how many images to read back.
        dest.writeInt(images.size); images.forEach { it.writeToParcel(dest, flags) }
    }
    companion object {
        fun from(j: Json): Shop = Shop(
            j["id"].stringValue, j["label"].stringValue, j["city"].nonEmpty, j["quarter"].nonEmpty,
            j["address"].nonEmpty, j["latitude"].double, j["longitude"].double, j["isPrimary"].bool, j["createdAt"].nonEmpty,
            j["images"].array.map { ShopImage(it["id"].stringValue, ImageUrl.fix(it["imageUrl"].stringValue), it["sortOrder"].intValue) },
        )
        @JvmField val CREATOR: Parcelable.Creator<Shop> = object : Parcelable.Creator<Shop> {
            override fun createFromParcel(p: Parcel): Shop {
                // The !! on id and label throws if a null was written for either one.
                val id = p.readString()!!; val label = p.readString()!!; val city = p.readString(); val quarter = p.readString()
                val address = p.readString()
                val lat = if (p.readInt() == 0) null else p.readDouble()
                val lng = if (p.readInt() == 0) null else p.readDouble()
                val primary = p.readInt() != 0
                val createdAt = p.readString()
                val count = p.readInt()
                // Reads images in the order they were written, which only works because
                // ShopImage's creator must consume exactly what its writeToParcel wrote.
                val images = (0 until count).map { parcelableCreator<ShopImage>().createFromParcel(p) }
                return Shop(id, label, city, quarter, address, lat, lng, primary, createdAt, images)
            }
            override fun newArray(size: Int) = arrayOfNulls<Shop>(size)
        }
    }
}
