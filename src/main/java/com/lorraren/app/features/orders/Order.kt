/*
 * Models a delivery order that is decoded from a server JSON payload and passed between Android
 * components as a Parcelable. The companion's from maps server keys into the constructor, trying
 * alternative keys where the payload may name a field differently. stub builds a minimal order
 * through that same path. applyDriver later replaces only the mutable driver, keeping old values
 * for fields a live update omits. writeToParcel and CREATOR.createFromParcel must handle fields in
 * exactly the same order, including the presence flag before each coordinate and the count before
 * the step dates.
 */
package com.lorraren.app.features.orders

import com.lorraren.app.core.network.Json
import java.util.Date
import java.util.LinkedHashMap

data class Order(
    val id: String,
    var status: OrderStatus,
    val total: Double,
    val itemCount: Int,
    val createdAt: Date,
    val deliveryDate: Date?,
    val address: String?,
    val ownerName: String?,
    val phoneNumber: String?,
    var driver: Driver,
    val destLat: Double?,
    val destLng: Double?,
    val warehouseLat: Double?,
    val warehouseLng: Double?,
    /** Timing de cada etapa del seguimiento, decodificado de la respuesta. */
    val stepDates: Map<OrderStatus, Date>,
    /** El vendedor ya confirmó la recepción del pedido. */
    val receptionConfirmed: Boolean = false,
    /** Problema reportado al confirmar la recepción. */
    val receptionIssue: String? = null,
) : android.os.Parcelable {

    /**
     * Si espera que el vendedor confirme la recepción (en reparto o entregado).
     */
    val awaitsReception: Boolean
        get() = (status == OrderStatus.DELIVERING || status == OrderStatus.DELIVERED) && !receptionConfirmed

    /**
     * Shown number built from the first six characters of id, uppercased, so id "ab12cd34" gives
     * "TAF-AB12CD"; shorter ids are used whole.
     */
    val number: String get() = "TAF-${id.take(6).uppercase()}"

    /**
     * Both coordinates must be non-null; an order with only one of them counts as having no
     * destination, and the warehouse check works the same way.
     */
    val hasDestination: Boolean get() = destLat != null && destLng != null
    val hasWarehouse: Boolean get() = warehouseLat != null && warehouseLng != null

    /**
     * Refresca solo los datos del repartidor sobre el pedido.
     * Conserva los datos del conductor asignado si el payload no los repite.
     */
    fun applyDriver(data: Json) {
        // The update may nest driver fields under "driver" or send them at top level. Each field
        // keeps the current value when the payload has no usable value. Coordinates are read from
        // latitude/longitude here, not from the driverLat/driverLatitude keys that from uses, and
        // the plate accepts two key names.
        val root = if (data.get("driver").exists) data.get("driver") else data
        driver = driver.copy(
            name = root.get("driverName").nonEmpty ?: driver.name,
            phone = root.get("driverPhone").nonEmpty ?: driver.phone,
            latitude = root.get("latitude").coordinate ?: driver.latitude,
            longitude = root.get("longitude").coordinate ?: driver.longitude,
            vehicleBrand = root.get("vehicleBrand").nonEmpty ?: driver.vehicleBrand,
            vehicleModel = root.get("vehicleModel").nonEmpty ?: driver.vehicleModel,
            vehicleColor = root.get("vehicleColor").nonEmpty ?: driver.vehicleColor,
            plateNumber = root.get("vehiclePlateNumber").nonEmpty ?: root.get("vehiclePlate").nonEmpty ?: driver.plateNumber,
        )
    }

    companion object {
        /**
         * Un pedido mínimo con solo el id y el estado CREATED.
         */
        fun stub(id: String): Order =
            from(Json.parse("""{"id":"$id","status":"CREATED"}"""))

        /** Decodifica un pedido del payload del servidor. */
        fun from(d: Json): Order {
            // Each step takes the first date found among its keys, and steps with no date are left
            // out of the map rather than stored as null. RECEIVED falls back to createdAt, so an
            // order carrying only createdAt still shows its received step.
            val dates = mutableMapOf<OrderStatus, Date>()
            (d.get("receivedAt").date ?: d.get("createdAt").date)?.let { dates[OrderStatus.RECEIVED] = it }
            d.get("preparingAt").date?.let { dates[OrderStatus.PREPARING] = it }
            (d.get("readyAt").date ?: d.get("validatedAt").date)?.let { dates[OrderStatus.READY] = it }
            d.get("inTransitAt").date?.let { dates[OrderStatus.IN_TRANSIT] = it }
            (d.get("deliveringAt").date ?: d.get("arrivedAt").date)?.let { dates[OrderStatus.DELIVERING] = it }
            d.get("deliveredAt").date?.let { dates[OrderStatus.DELIVERED] = it }

            // total prefers soldPrice over productPrice. A missing createdAt becomes the current
            // time. Destination and warehouse coordinates are read from flat keys first, then from
            // the nested point or warehouse object, with each axis resolved on its own. Any
            // non-empty clientConfirmedAt marks reception as confirmed.
            return Order(
                id = d.get("id").stringValue,
                status = OrderStatus.fromApi(d.get("status").string),
                total = d.get("soldPrice").double ?: d.get("productPrice").doubleValue,
                itemCount = d.get("itemCount").intValue,
                createdAt = d.get("createdAt").date ?: Date(),
                deliveryDate = d.get("deliveryDate").date,
                address = d.get("address").nonEmpty,
                ownerName = d.get("ownerName").nonEmpty,
                phoneNumber = d.get("phoneNumber").nonEmpty,
                driver = Driver(
                    name = d.get("driverName").nonEmpty,
                    phone = d.get("driverPhone").nonEmpty,
                    latitude = d.get("driverLat").coordinate ?: d.get("driverLatitude").coordinate,
                    longitude = d.get("driverLng").coordinate ?: d.get("driverLongitude").coordinate,
                    vehicleBrand = d.get("vehicleBrand").nonEmpty,
                    vehicleModel = d.get("vehicleModel").nonEmpty,
                    vehicleColor = d.get("vehicleColor").nonEmpty,
                    plateNumber = d.get("vehiclePlateNumber").nonEmpty,
                ),
                destLat = d.get("destLat").coordinate ?: d.get("point").get("latitude").coordinate,
                destLng = d.get("destLng").coordinate ?: d.get("point").get("longitude").coordinate,
                warehouseLat = d.get("warehouseLat").coordinate ?: d.get("warehouse").get("latitude").coordinate,
                warehouseLng = d.get("warehouseLng").coordinate ?: d.get("warehouse").get("longitude").coordinate,
                stepDates = dates,
                receptionConfirmed = d.get("clientConfirmedAt").nonEmpty != null,
                receptionIssue = d.get("clientIssue").nonEmpty,
            )
        }

        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<Order> {
            override fun createFromParcel(p: android.os.Parcel): Order {
                // The writer always writes id and the status name, so these reads are non-null for
                // parcels that writeToParcel produced. Status is restored with valueOf on the enum
                // name, not with fromApi.
                val id = p.readString()!!
                val status = OrderStatus.valueOf(p.readString()!!)
                val total = p.readDouble()
                val itemCount = p.readInt()
                @Suppress("UNCHECKED_CAST")
                val createdAt = p.readSerializable() as Date
                val deliveryDate = p.readSerializable() as Date?
                val address = p.readString()
                val ownerName = p.readString()
                val phoneNumber = p.readString()
                val driver = Driver.CREATOR.createFromParcel(p)
                // Mirrors writeCoord: a 0 flag means null, otherwise a double follows. The four
                // calls must keep the writer's order: destination lat, lng, then warehouse lat,
                // lng.
                fun readCoord() = if (p.readInt() == 0) null else p.readDouble()
                val destLat = readCoord(); val destLng = readCoord()
                val whLat = readCoord(); val whLng = readCoord()
                // The count comes first, then that many name/date pairs. The LinkedHashMap keeps
                // them in the order they were written.
                val stepCount = p.readInt()
                val dates = LinkedHashMap<OrderStatus, Date>(stepCount)
                repeat(stepCount) {
                    val s = OrderStatus.valueOf(p.readString()!!)
                    @Suppress("UNCHECKED_CAST")
                    dates[s] = p.readSerializable() as Date
                }
                // Reception state travels as an int, 1 for true and 0 for false.
                val confirmed = p.readInt() != 0
                val issue = p.readString()
                return Order(id, status, total, itemCount, createdAt, deliveryDate,
                    address, ownerName, phoneNumber, driver, destLat, destLng, whLat, whLng, dates,
                    receptionConfirmed = confirmed, receptionIssue = issue)
            }

            override fun newArray(size: Int) = arrayOfNulls<Order>(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each write here has a matching read at the same position in createFromParcel, so a new field
     * must be added at the same place on both sides.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(status.name)
        dest.writeDouble(total)
        dest.writeInt(itemCount)
        dest.writeSerializable(createdAt) // java.util.Date es Serializable
        dest.writeSerializable(deliveryDate)
        dest.writeString(address)
        dest.writeString(ownerName)
        dest.writeString(phoneNumber)
        // The driver is written inline and is read back by Driver.CREATOR at the same point in the
        // stream.
        driver.writeToParcel(dest, flags)
        dest.writeCoord(destLat)
        dest.writeCoord(destLng)
        dest.writeCoord(warehouseLat)
        dest.writeCoord(warehouseLng)
        // The size is written first so the reader knows how many name/date pairs follow.
        dest.writeInt(stepDates.size)
        for ((s, d) in stepDates) { dest.writeString(s.name); dest.writeSerializable(d) }
        dest.writeInt(if (receptionConfirmed) 1 else 0)
        dest.writeString(receptionIssue)
    }

    /**
     * Parcel.writeDouble cannot take null, so a flag goes first. For example, null writes a single
     * int 0, and 4.5 writes 1 and then 4.5.
     */
    private fun android.os.Parcel.writeCoord(v: Double?) {
        if (v == null) writeInt(0) else { writeInt(1); writeDouble(v) }
    }
}
