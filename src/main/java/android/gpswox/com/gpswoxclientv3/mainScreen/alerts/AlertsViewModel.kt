/*
 * Holds the alert screen's state and runs its alert requests. It is shared by the activity's
 * fragments. Each request writes Loading and then its Result to its own LiveData, so observers see
 * a fresh pair per call. The device fields describe the object the user chose and feed the
 * geofence request. Failures carry a CustomEventType ordinal as the error code, so the screen can
 * tell which switch a failed request belongs to.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts

import android.app.Application
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.add_alert.AddAlertFragment
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.network.Api

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch

class AlertsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Ignition, motion and power cut are saved as custom alerts and told apart by alertsName; the
     * others by their type.
     */
    enum class CustomEventType(val alertsName: String, val type: String = AddAlertFragment.TYPE_CUSTOM) {
        /**
         * The ordinals are the error codes that failures carry, so reordering the entries changes
         * which switch a failure refers to.
         */
        IGNITION("Ignition"),
        MOTION("Motion"),
        POWER_CUT("Power cut"),
        OVER_SPEED("Overspeed", AddAlertFragment.TYPE_OVER_SPEED),
        OFFLINE_DURATION("Offline duration", AddAlertFragment.TYPE_OFFLINE_DURATION),
        DISTANCE("Distance", AddAlertFragment.TYPE_DISTANCE)
    }

    val mAlerts = MutableLiveData<Result<List<Alert>>>()
    val mAddCustomAlertResponse = MutableLiveData<Result<Any>>()
    val mDeleteAlertResponse = MutableLiveData<Result<SuccessResponse>>()
    val selectedDeviceEvent = MutableLiveData<Device>()

    /**
     * The chosen object's id, 0 until one is chosen; addGeofence sends it as the only device.
     */
    var mDeviceId = 0
    var mDeviceName = ""
    var mDeviceProtocol = ""
    /**
     * Stays at 0,0 until an object is chosen, and addGeofence sends whatever it holds as the
     * centre.
     */
    var mPosition = LatLng(0.0, 0.0)
    var mImageUrl = ""

    fun getAlerts() {
        viewModelScope.launch {
            mAlerts.value = Result.Loading
            // Api.call passes the remembered token in as it.
            mAlerts.value = Api.call(getApplication()) { getAlerts(it) }
        }
    }

    // A failure carries the ordinal of eventType, so the screen can flip its switch back.
    fun addAlert(
        eventType: CustomEventType,
        devices: List<Int>,
        speed: Int?,
        offlineDuration: Int?,
        distance: Int?,
        period: Int?
    ) {
        viewModelScope.launch {
            mAddCustomAlertResponse.value = Result.Loading
            // For example, a refused MOTION save (ordinal 1) posts Failure(1, …) carrying the
            // server's message.
            mAddCustomAlertResponse.value = Api.call(getApplication(), eventType.ordinal) {
                addAlert(it, eventType.alertsName, eventType.type, devices, speed, offlineDuration, distance, period)
            }
        }
    }

    // A failure carries the ordinal of the CustomEventType named like the deleted alert, else -1.
    fun destroyAlert(id: Int) {
        // Reads the cached list, so an id missing from it, or a list not yet loaded, gives a null
        // name.
        val name = (mAlerts.value as? Result.Success)?.data?.firstOrNull { it.id == id }?.name
        // For example, deleting an alert named "Power cut" gives POWER_CUT's ordinal, 2. A
        // geofence named "Geofence" matches no entry and gives -1.
        val errorCode = CustomEventType.values().firstOrNull { it.alertsName == name }?.ordinal ?: -1
        viewModelScope.launch {
            mDeleteAlertResponse.value = Result.Loading
            mDeleteAlertResponse.value = Api.call(getApplication(), errorCode) { deleteAlert(id, it) }
        }
    }

    // A geofence_inout alert for the chosen device around its position.
    suspend fun addGeofence(radius: Int): Result<SuccessResponse> = Api.call(getApplication()) {
        // Unlike the other requests, this one returns its Result instead of posting it, so the
        // calling fragment awaits it in its own scope. mDeviceId and mPosition are read when the
        // request runs.
        addAlert(
            it, "Geofence", "geofence_inout", listOf(mDeviceId),
            lat = mPosition.latitude, lng = mPosition.longitude, radius = radius
        )
    }
}
