/*
 * Holds a driver's contact details, map position and vehicle details, and lets Android pass them
 * between components as a Parcel. writeToParcel and Creator.createFromParcel must handle the same
 * fields in the same order, because a Parcel carries no field names.
 */
package com.lorraren.app.features.orders

import android.os.Parcel
import android.os.Parcelable

data class Driver(
    var name: String? = null,
    var phone: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var vehicleBrand: String? = null,
    var vehicleModel: String? = null,
    var vehicleColor: String? = null,
    var plateNumber: String? = null,
) : Parcelable {
    /**
     * A position counts only when both coordinates are set, so one coordinate alone is treated as
     * no position.
     */
    val hasPosition: Boolean get() = latitude != null && longitude != null
    /**
     * Joins the non-null parts with spaces, so brand "X", model null and color "red" give "X red";
     * if every part is null the result is null, not an empty string.
     */
    val vehicle: String?
        get() = listOfNotNull(vehicleBrand, vehicleModel, vehicleColor)
            .joinToString(" ")
            .takeIf { it.isNotEmpty() }

    // Nullable coordinates are preceded by a presence flag (0 = null, 1 = value follows).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name); dest.writeString(phone)
        if (latitude == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(latitude!!) }
        if (longitude == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(longitude!!) }
        // This order must stay in step with the reads in createFromParcel.
        dest.writeString(vehicleBrand); dest.writeString(vehicleModel)
        dest.writeString(vehicleColor); dest.writeString(plateNumber)
    }
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver = Driver(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int): Array<Driver?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Driver> = Creator()
    }
}
