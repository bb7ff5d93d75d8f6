/*
 * Kinds of alert that an AddAlertSwitch can be bound to through its eventType.
 */
package android.gpswox.com.gpswoxclientv3

enum class AlertType {
    IGNITION, GEOFENCE, MOTION, SPEED, OFF_LINE, DISTANCE, POWER_CUT
}
