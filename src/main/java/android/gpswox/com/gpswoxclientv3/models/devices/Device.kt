/*
 * A tracked device as the server lists it; the field names match the JSON keys, and the protocol
 * sits under device_data.traccar.
 */
package android.gpswox.com.gpswoxclientv3.models.devices

data class Device(
    val id: Int,
    val name: String?,
    val device_data: DeviceData?,
    val lat: Double,
    val lng: Double,
    val imageURL: String?
)

data class DeviceData(val traccar: Traccar?)

data class Traccar(val protocol: String?)
