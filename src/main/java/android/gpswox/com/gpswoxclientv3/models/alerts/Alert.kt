/*
 * One alert on the server, with the ids of the devices it watches.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

data class Alert(val id: Int, val name: String, val type: String, val devices: List<Int>)
