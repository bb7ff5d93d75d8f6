/*
 * Shows alert switches for one selected device and turns each toggle into an add or delete request
 * on the shared AlertsViewModel. On start it labels seven panels, observes four LiveData streams
 * and opens the object picker if no device id is set. The picked Device returns through
 * onActivityResult into selectedDeviceEvent, and processDevice stores it and reloads alerts.
 * handleAlertResult sets each switch's checked state and stores the matching alert id in its tag.
 * Checking a switch saves an alert, sometimes after a number dialog; unchecking deletes the tagged
 * id.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts.add_alert

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.AlertType
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.base.BaseFragment
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.base.SingleInputDialogEvent
import android.gpswox.com.gpswoxclientv3.base.checkChangeWithNoEvent
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.widget.AddAlertSwitch
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.smartgpsclient.rastrear.R

/**
 * The fragment is the one CompoundButton listener for all seven switches, so onCheckedChanged
 * tells them apart by each switch's eventType. In this file it is handed to the switches only
 * through checkChangeWithNoEvent.
 */
class AddAlertFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        const val TYPE_CUSTOM = "custom"
        /**
         * Compared with Alert.type in handleAlertResult to find the speed alert; the next two
         * constants do the same for the offline and distance alerts.
         */
        const val TYPE_OVER_SPEED = "overspeed"
        const val TYPE_OFFLINE_DURATION = "offline_duration"
        const val TYPE_DISTANCE = "distance"
        /**
         * Passed to startActivityForResult and matched again in onActivityResult to recognise the
         * object picker's answer.
         */
        const val OBJECT_SELECT_REQUEST_CODE = 1
    }

    /**
     * Scoped to the host activity, so this screen reads and writes the same instance that other
     * fragments of that activity get through activityViewModels. That instance holds the selected
     * device and the alert results.
     */
    private val mSharedViewModel: AlertsViewModel by activityViewModels()
    /**
     * Built once in initUpdateDialog and reused. It is shown after every successful add.
     * dialogDelete is handled the same way after a successful delete.
     */
    private var dialogUpdate: AppCompatDialog? = null
    private var dialogDelete: AppCompatDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_alert, container, false)
    }

    /**
     * The dialogs are built here, before onStart. LiveData delivers to a viewLifecycleOwner
     * observer only once the view is started, so both dialogs exist before any response can try to
     * show them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUpLayoutView()

        mSharedViewModel.mAddCustomAlertResponse.observe(viewLifecycleOwner) {
            observeAddCustomAlertResponse(it)
        }

        mSharedViewModel.mAlerts.observe(viewLifecycleOwner) {
            observeAlertsList(it)
        }

        mSharedViewModel.mDeleteAlertResponse.observe(viewLifecycleOwner) {
            observeDeleteAlertResponse(it)
        }

        mSharedViewModel.selectedDeviceEvent.observe(viewLifecycleOwner) {
            processDevice(it)
        }

        // Tapping the object row opens ObjectListActivity for a result. The picked device comes
        // back in onActivityResult.
        requireView().findViewById<View>(R.id.viewObjectSelect).setOnClickListener {
            startActivityForResult(
                ObjectListActivity.getInstanceForResult(requireContext()),
                OBJECT_SELECT_REQUEST_CODE
            )
        }

        updateDeviceName()

        // First load of the alert list. If no device is selected yet, mDeviceId is 0 and
        // handleAlertResult matches against that id.
        mSharedViewModel.getAlerts()

        initUpdateDialog()
        initDeleteDialog()

        // launchWhenStarted waits until the fragment is started. If no device is chosen by then,
        // it clicks the object row itself, so the picker opens at once. Cancelling that picker
        // with the id still 0 finishes the activity in onActivityResult.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            if (mSharedViewModel.mDeviceId == 0) {
                requireView().findViewById<View>(R.id.viewObjectSelect).performClick()
            }
        }
    }

    /**
     * Each panel holds its own tvTitle, ivIcon and swAlert, so every lookup goes through the panel
     * first to reach the right child. The eventType set here is the only thing onCheckedChanged
     * uses to decide what a toggle means.
     */
    private fun setUpLayoutView() {
        requireView().findViewById<View>(R.id.panelIgn).findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.ignition)
        requireView().findViewById<View>(R.id.panelIgn)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_ign, null)
            )
        requireView().findViewById<View>(R.id.panelIgn).findViewById<AddAlertSwitch>(R.id.swAlert).eventType =
            AlertType.IGNITION

        requireView().findViewById<View>(R.id.panelGeofence)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.geofences)
        requireView().findViewById<View>(R.id.panelGeofence)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_fence, null)
            )
        requireView().findViewById<View>(R.id.panelGeofence)
            .findViewById<AddAlertSwitch>(R.id.swAlert).eventType = AlertType.GEOFENCE

        requireView().findViewById<View>(R.id.panelMotion)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.motion)
        requireView().findViewById<View>(R.id.panelMotion)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_motion, null)
            )
        requireView().findViewById<View>(R.id.panelMotion).findViewById<AddAlertSwitch>(R.id.swAlert).eventType =
            AlertType.MOTION

        requireView().findViewById<View>(R.id.panelSpeed)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.speed)
        requireView().findViewById<View>(R.id.panelSpeed)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_speed_alert, null)
            )
        requireView().findViewById<View>(R.id.panelSpeed).findViewById<AddAlertSwitch>(R.id.swAlert).eventType =
            AlertType.SPEED

        requireView().findViewById<View>(R.id.panelOffline)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.lbl_alert_offline)
        requireView().findViewById<View>(R.id.panelOffline)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_baseline_timer_off_24,
                    null
                )
            )
        requireView().findViewById<View>(R.id.panelOffline)
            .findViewById<AddAlertSwitch>(R.id.swAlert).eventType =
            AlertType.OFF_LINE

        requireView().findViewById<View>(R.id.panelDistance)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.lbl_alert_distance)
        requireView().findViewById<View>(R.id.panelDistance)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_distance, null)
            )
        requireView().findViewById<View>(R.id.panelDistance)
            .findViewById<AddAlertSwitch>(R.id.swAlert).eventType = AlertType.DISTANCE


        requireView().findViewById<View>(R.id.panelPowerCut)
            .findViewById<TextView>(R.id.tvTitle).text = getString(R.string.lbl_alert_powercut)
        requireView().findViewById<View>(R.id.panelPowerCut)
            .findViewById<FloatingActionButton>(R.id.ivIcon).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_battery_alert_24, null)
            )
        requireView().findViewById<View>(R.id.panelPowerCut)
            .findViewById<AddAlertSwitch>(R.id.swAlert).eventType = AlertType.POWER_CUT

    }

    /**
     * Only AddAlertSwitch instances are handled; any other CompoundButton is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        (buttonView as? AddAlertSwitch)?.let {
            // Ignition, motion and power cut save at once. Speed, offline and distance first ask
            // for a number, and their switch stays on while the dialog is open. Geofence opens the
            // drawing screen instead.
            if (isChecked) {
                when (it.eventType) {
                    AlertType.IGNITION -> saveAlert(AlertsViewModel.CustomEventType.IGNITION)
                    AlertType.MOTION -> saveAlert(AlertsViewModel.CustomEventType.MOTION)
                    AlertType.SPEED -> deviceOverSpeedInputDialog()
                    AlertType.OFF_LINE -> deviceOfflineDurationInputDialog()
                    AlertType.DISTANCE -> deviceDistanceInputDialog()
                    // The geofence switch is set back off before navigating. It shows as on only
                    // when handleAlertResult later finds a geofence alert for the device.
                    AlertType.GEOFENCE -> {
                        requireView().findViewById<View>(R.id.panelGeofence)
                            .findViewById<AddAlertSwitch>(R.id.swAlert)
                            .checkChangeWithNoEvent(false, this)
                        findNavController().navigate(R.id.action_addAlertFragment_to_drawGeofenceFragment)
                    }
                    AlertType.POWER_CUT -> saveAlert(AlertsViewModel.CustomEventType.POWER_CUT)
                    else -> {}
                }
            } else {
                // The tag holds the current device's matching alert id from handleAlertResult. It
                // is empty while a save is not listed yet or has failed; nothing is deleted then.
                (it.tag as? Int)?.let { id -> mSharedViewModel.destroyAlert(id) }
            }
        }
    }

    /**
     * Creates the dialog only; observeAddCustomAlertResponse shows it and its OK button dismisses
     * it. initDeleteDialog below does the same with the delete layout.
     */
    private fun initUpdateDialog() {
        dialogUpdate = AppCompatDialog(requireContext())
        val view =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_updated_successfully, null)
        val button = view.findViewById<AppCompatButton>(R.id.btnOk)
        dialogUpdate?.setContentView(view)
        button.setOnClickListener {
            dialogUpdate?.dismiss()
        }
    }

    private fun initDeleteDialog() {
        dialogDelete = AppCompatDialog(requireContext())
        val view =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_alert_deleted, null)
        val button = view.findViewById<AppCompatButton>(R.id.btnOk)
        dialogDelete?.setContentView(view)
        button.setOnClickListener {
            dialogDelete?.dismiss()
        }
    }

    private fun updateDeviceName() {
        // An empty name leaves the label as the layout set it. This is the case until
        // processDevice has run.
        if (mSharedViewModel.mDeviceName != "") {
            requireView().findViewById<TextView>(R.id.tvObjectName).text =
                mSharedViewModel.mDeviceName
        }
    }

    /**
     * hideLoading runs first and showLoading runs only for Loading, so both Success and Failure
     * end with the spinner hidden.
     */
    private fun observeDeleteAlertResponse(result: Result<SuccessResponse>) {
        hideLoading()
        if (result is Result.Loading) {
            showLoading()
        } else if (result is Result.Success) {
            dialogDelete?.show()
        } else if (result is Result.Failure) {
            // A failed delete flips the switch back on, because the user had just turned it off.
            rollbackToOriginalState(result.errorCode)
            makeToast(result.message.message ?: "")
        }
    }

    /**
     * errorCode is compared with the ordinal of CustomEventType. Only the IGNITION and MOTION
     * codes change a switch; any other code leaves all switches as they are. The switch is
     * inverted from its current state rather than set to a stored value. Example: ignition is
     * checked, the add fails with errorCode equal to IGNITION.ordinal, and the switch goes back
     * off.
     */
    private fun rollbackToOriginalState(errorCode: Int) {
        if (errorCode == AlertsViewModel.CustomEventType.IGNITION.ordinal) {
            requireView().findViewById<View>(R.id.panelIgn)
                .findViewById<AddAlertSwitch>(R.id.swAlert)
                .checkChangeWithNoEvent(
                    !requireView().findViewById<View>(R.id.panelIgn)
                        .findViewById<AddAlertSwitch>(R.id.swAlert).isChecked, this
                )
        } else if (errorCode == AlertsViewModel.CustomEventType.MOTION.ordinal) {
            requireView().findViewById<View>(R.id.panelMotion)
                .findViewById<AddAlertSwitch>(R.id.swAlert)
                .checkChangeWithNoEvent(
                    !requireView().findViewById<View>(R.id.panelMotion)
                        .findViewById<AddAlertSwitch>(R.id.swAlert).isChecked, this
                )
        }
    }

    /**
     * Switches are disabled on every emission, including Loading and Failure. Only a Success
     * re-enables them, through handleAlertResult, so after a failed list load they stay disabled
     * until the next successful load.
     */
    private fun observeAlertsList(result: Result<List<Alert>>) {
        hideLoading()
        changeSwitchState(false)
        if (result is Result.Loading) {
            showLoading()
        } else if (result is Result.Success) {
            handleAlertResult(result.data)
        } else if (result is Result.Failure) {
            makeToast(result.message.message ?: "")
        }
    }

    private fun changeSwitchState(isEnabled: Boolean) {
        requireView().findViewById<View>(R.id.panelIgn).findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled =
            isEnabled
        requireView().findViewById<View>(R.id.panelGeofence)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.panelMotion)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.panelSpeed)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.panelOffline)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.panelDistance)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.panelPowerCut)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = isEnabled
    }

    /**
     * Each switch is checked when any alert matches the current device. Its tag takes the id of
     * the first match, and the tag is cleared when nothing matches. Ignition, motion and
     * power cut match on alert name; speed, offline and distance match on alert type.
     */
    private fun handleAlertResult(data: List<Alert>) {

        // Re-enables every switch, which observeAlertsList had disabled.
        changeSwitchState(true)
        // Tags are cleared first, so a switch whose alert is gone carries no old id. Unchecking it
        // then deletes nothing.
        listOf(R.id.panelIgn, R.id.panelGeofence, R.id.panelMotion, R.id.panelSpeed,
            R.id.panelOffline, R.id.panelDistance, R.id.panelPowerCut).forEach {
            requireView().findViewById<View>(it).findViewById<AddAlertSwitch>(R.id.swAlert).tag = null
        }

        // firstOrNull and the any call below use the same test, so the tag is set exactly when the
        // switch ends up checked. Example: for alerts [{id 5, ignition name, devices [12]}],
        // mDeviceId 12 gives tag 5 and a checked switch, while mDeviceId 7 gives no tag and an
        // unchecked switch.
        data.firstOrNull {
            it.name == AlertsViewModel.CustomEventType.IGNITION.alertsName &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }?.let { alert ->
            requireView().findViewById<View>(R.id.panelIgn).findViewById<AddAlertSwitch>(R.id.swAlert).tag =
                alert.id
        }
        requireView().findViewById<View>(R.id.panelIgn).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.name == AlertsViewModel.CustomEventType.IGNITION.alertsName &&
                        it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)

        // A geofence alert is any of the three type strings. A single firstOrNull decides both the
        // tag and the checked state, and its else branch turns the switch off.
        data.firstOrNull {
            (it.type == "geofence_in" || it.type == "geofence_out" || it.type == "geofence_inout") &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }?.let {
            requireView().findViewById<View>(R.id.panelGeofence)
                .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id

            requireView().findViewById<View>(R.id.panelGeofence)
                .findViewById<AddAlertSwitch>(R.id.swAlert).checkChangeWithNoEvent(true, this)

        } ?: kotlin.run {
            requireView().findViewById<View>(R.id.panelGeofence)
                .findViewById<AddAlertSwitch>(R.id.swAlert).checkChangeWithNoEvent(false, this)
        }

        // Motion and power cut below match on alert name, following the same pattern as ignition.
        data.firstOrNull {
            it.name == AlertsViewModel.CustomEventType.MOTION.alertsName &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }?.let {
            requireView().findViewById<View>(R.id.panelMotion)
                .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id
        }
        requireView().findViewById<View>(R.id.panelMotion).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.name == AlertsViewModel.CustomEventType.MOTION.alertsName &&
                        it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)

        // Speed, offline and distance match on Alert.type instead of name, using the companion
        // constants.
        data.firstOrNull { it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId) }
            ?.let {
                requireView().findViewById<View>(R.id.panelSpeed)
                    .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id
            }
        requireView().findViewById<View>(R.id.panelSpeed).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)

        data.firstOrNull { it.type == TYPE_OFFLINE_DURATION && it.devices.contains(mSharedViewModel.mDeviceId) }
            ?.let {
                requireView().findViewById<View>(R.id.panelOffline)
                    .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id
            }
        requireView().findViewById<View>(R.id.panelOffline).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.type == TYPE_OFFLINE_DURATION && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)

        data.firstOrNull { it.type == TYPE_DISTANCE && it.devices.contains(mSharedViewModel.mDeviceId) }
            ?.let {
                requireView().findViewById<View>(R.id.panelDistance)
                    .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id
            }
        requireView().findViewById<View>(R.id.panelDistance).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.type == TYPE_DISTANCE && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)

        data.firstOrNull {
            it.name == AlertsViewModel.CustomEventType.POWER_CUT.alertsName &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }?.let {
            requireView().findViewById<View>(R.id.panelPowerCut)
                .findViewById<AddAlertSwitch>(R.id.swAlert).tag = it.id
        }
        requireView().findViewById<View>(R.id.panelPowerCut).findViewById<AddAlertSwitch>(R.id.swAlert)
            .checkChangeWithNoEvent(data.any {
                it.name == AlertsViewModel.CustomEventType.POWER_CUT.alertsName &&
                        it.devices.contains(mSharedViewModel.mDeviceId)
            }, this)
    }

    /**
     * Both adds and their refreshes go through here. The Failure branch uses errorCode to pick
     * which switch to roll back.
     */
    private fun observeAddCustomAlertResponse(result: Result<Any>) {
        hideLoading()
        if (result is Result.Loading) {
            showLoading()
        } else if (result is Result.Success) {
            // After the dialog, the list is reloaded so the new alert's id reaches the switch tag
            // through handleAlertResult.
            dialogUpdate?.show()
            // Refresh list.
            mSharedViewModel.getAlerts()
        } else if (result is Result.Failure) {
            rollbackToOriginalState(result.errorCode)
            makeToast(result.message.message ?: "")
        }
    }

    /**
     * Only the arguments the caller passes are non-null. The device list always has one element,
     * mSharedViewModel.mDeviceId.
     */
    private fun saveAlert(
        eventType: AlertsViewModel.CustomEventType,
        speed: Int? = null,
        offlineDuration: Int? = null,
        distance: Int? = null,
        period: Int? = null
    ) {
        // An id of 0 means no device is selected. The request is skipped with a toast, and the
        // switch that triggered it stays checked.
        if (mSharedViewModel.mDeviceId == 0) {
            makeToast(getString(R.string.please_select_object))
            return
        }
        mSharedViewModel.addAlert(
            eventType,
            arrayListOf(mSharedViewModel.mDeviceId),
            speed,
            offlineDuration,
            distance,
            period
        )
    }

    /**
     * OK with data parses the "objectData" extra as Device JSON and posts it to
     * selectedDeviceEvent, which processDevice observes. OK with null data does nothing. Any other
     * result closes the activity if no device was ever chosen, so the screen is not left without a
     * device.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OBJECT_SELECT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    mSharedViewModel.selectedDeviceEvent.value =
                        Gson().fromJson(data.getStringExtra("objectData"), Device::class.java)
                }
                return
            }
            if (mSharedViewModel.mDeviceId == 0)
                requireActivity().finish()
        }
    }

    /**
     * Copies the device into the view model, using "" for a missing name or image URL and "-" for
     * a missing protocol. It then relabels the screen and reloads alerts so the switches reflect
     * the new device. That reload disables and re-enables every switch again through
     * observeAlertsList.
     */
    private fun processDevice(device: Device) {
        mSharedViewModel.mDeviceId = device.id
        mSharedViewModel.mDeviceName = device.name ?: ""
        mSharedViewModel.mDeviceProtocol = device.device_data?.traccar?.protocol ?: "-"
        mSharedViewModel.mPosition =
            LatLng(device.lat, device.lng)
        mSharedViewModel.mImageUrl = device.imageURL ?: ""
        updateDeviceName()

        requireView().findViewById<View>(R.id.panelGeofence)
            .findViewById<AddAlertSwitch>(R.id.swAlert).isEnabled = true
        mSharedViewModel.getAlerts()
    }

    /**
     * The dialog is not cancelable, so only the close icon or a valid submit ends it. Each time
     * the distance switch is checked, a new dialog is inflated.
     */
    private fun deviceDistanceInputDialog() {

        val view =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_alert_distance_input, null)

        val builder =
            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setView(view)

        val dialog = builder.create()

        val etDistance = view.findViewById<EditText>(R.id.etDistance)
        val etPeriod = view.findViewById<EditText>(R.id.etPeriod)
        val btnPositive = view.findViewById<Button>(R.id.btnPositive)

        // Closing turns the distance switch back off, because no alert was saved.
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dialog.dismiss()
            requireView().findViewById<View>(R.id.panelDistance)
                .findViewById<AddAlertSwitch>(R.id.swAlert).checkChangeWithNoEvent(false, this)
        }

        btnPositive.setOnClickListener {
            val distance = etDistance.text.toString()
            val period = etPeriod.text.toString()

            // Both fields must hold a number that fits an Int and neither may be exactly "0". On
            // invalid input the dialog stays open and the switch stays on.
            if (distance.toIntOrNull() == null || distance == "0" ||
                period.toIntOrNull() == null || period == "0"
            ) {
                makeToast(getString(R.string.invalid_value))
            } else {
                // Example: distance "10" and period "5" save a DISTANCE alert with distance 10 and
                // period 5, then close the dialog.
                saveAlert(
                    AlertsViewModel.CustomEventType.DISTANCE,
                    distance = distance.toInt(),
                    period = period.toInt()
                )
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * If the host activity is not a BaseActivity, no dialog appears and the offline switch stays
     * on. The dialog's close and submit events come back as SingleInputDialogEvent values.
     */
    private fun deviceOfflineDurationInputDialog() {
        (activity as? BaseActivity)?.showSingleInputFieldDialog(
            getString(R.string.offline_duration),
            getString(R.string.offline_duration_hint)
        ) {
            handleOfflineDurationDialogEvent(it)
        }
    }

    /**
     * Close turns the offline switch off. A submit of "", "0" or a number too large for an Int
     * shows a toast and turns the switch off, but the dialog stays open; only a valid value saves
     * and dismisses.
     */
    private fun handleOfflineDurationDialogEvent(event: SingleInputDialogEvent) {
        if (event is SingleInputDialogEvent.OnCloseClick) {
            requireView().findViewById<View>(R.id.panelOffline)
                .findViewById<AddAlertSwitch>(R.id.swAlert).checkChangeWithNoEvent(false, this)
        } else if (event is SingleInputDialogEvent.OnSubmitClick) {
            val value = event.value
            if (value.toIntOrNull() == null || value == "0") {
                makeToast(getString(R.string.invalid_value))
                requireView().findViewById<View>(R.id.panelOffline)
                    .findViewById<AddAlertSwitch>(R.id.swAlert)
                    .checkChangeWithNoEvent(false, this)
            } else {
                saveAlert(
                    AlertsViewModel.CustomEventType.OFFLINE_DURATION,
                    offlineDuration = value.toInt()
                )
                event.dialog.dismiss()
            }
        }
    }

    private fun deviceOverSpeedInputDialog() {
        (activity as? BaseActivity)?.showSingleInputFieldDialog(
            getString(R.string.speed),
            getString(R.string.speed_limit_kph)
        ) {
            handleSpeedDialogEvent(it)
        }
    }

    /**
     * Follows the same rules as handleOfflineDurationDialogEvent. Example: "120" saves an
     * OVER_SPEED alert with speed 120 and dismisses the dialog. "abc", "0" or "" show a toast and
     * turn the speed switch off while the dialog stays open.
     */
    private fun handleSpeedDialogEvent(
        event: SingleInputDialogEvent
    ) {
        if (event is SingleInputDialogEvent.OnCloseClick) {
            requireView().findViewById<View>(R.id.panelSpeed)
                .findViewById<AddAlertSwitch>(R.id.swAlert).checkChangeWithNoEvent(false, this)
        } else if (event is SingleInputDialogEvent.OnSubmitClick) {
            val value = event.value
            if (value.toIntOrNull() == null || value == "0") {
                makeToast(getString(R.string.invalid_value))
                requireView().findViewById<View>(R.id.panelSpeed)
                    .findViewById<AddAlertSwitch>(R.id.swAlert)
                    .checkChangeWithNoEvent(false, this)
            } else {
                saveAlert(
                    AlertsViewModel.CustomEventType.OVER_SPEED,
                    speed = value.toInt()
                )
                event.dialog.dismiss()
            }
        }
    }
}
