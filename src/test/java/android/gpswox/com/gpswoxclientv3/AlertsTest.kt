/*
 * Robolectric tests of the alert screen. They run against a fresh stub server per test and log in
 * before each one. Each test first picks an object through the ObjectListActivity that
 * AlertsActivity opens by itself. It hands the picker's result back by hand and waits until the
 * alerts have loaded and the switches are enabled. The switch states, dialogs and toasts are then
 * checked against what the stub stores, which is read back through Api.
 */
package android.gpswox.com.gpswoxclientv3

import android.app.Activity
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.network.Api
import android.gpswox.com.gpswoxclientv3.widget.AddAlertSwitch
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.smartgpsclient.rastrear.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    @get:Rule
    val server = StubServer()

    private lateinit var activity: AlertsActivity
    /**
     * Looked up from the activity each time, so it is the same AlertsViewModel the screen's
     * fragments use.
     */
    private val viewModel get() = ViewModelProvider(activity).get(AlertsViewModel::class.java)

    @Before
    fun openAlerts() {
        // Stores a token before the activity starts, because its first requests read the token
        // from the session preferences.
        server.logIn()
        // setup takes the activity through create, start and resume, so the picker request already
        // exists when a test looks for it.
        activity = Robolectric.buildActivity(AlertsActivity::class.java).setup().get()
    }

    // The picker that the screen opens by itself while no object is chosen.
    private fun pickerRequest() = shadowOf(activity).nextStartedActivityForResult.intent.also {
        // Fails the test if the next started activity is not the picker. Reading the request
        // removes it from the queue, so each pick reads it once.
        assertEquals(ObjectListActivity::class.java.name, it.component!!.className)
    }

    // Picks the object at index in the picker and waits for its alerts.
    private fun pick(index: Int) {
        val request = pickerRequest()
        // The picker is built from the same intent the screen started.
        val picker = Robolectric.buildActivity(ObjectListActivity::class.java, request).setup().get()
        val list = picker.findViewById<ListView>(R.id.lvObjects)
        // The adapter is set only after the device request succeeds, so waiting for it means the
        // list is filled and clickable.
        waitUntil { list.adapter != null }
        shadowOf(list).performItemClick(index)
        // Robolectric does not pass results between activities, so the picker's result code and
        // JSON intent are handed to the screen directly.
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        awaitAlerts()
    }

    /**
     * Waits for both the loaded list and an enabled ignition switch, which serves as the sign that
     * the switches reflect that list.
     */
    private fun awaitAlerts() = waitUntil { viewModel.mAlerts.value is Result.Success && switch(R.id.panelIgn).isEnabled }

    /**
     * Each alert panel contains its own swAlert, so the search is scoped to the given panel.
     */
    private fun switch(panel: Int) = activity.findViewById<View>(panel).findViewById<AddAlertSwitch>(R.id.swAlert)

    /**
     * Asks the stub directly with the stored token, bypassing the view model, to see what the
     * server actually kept.
     */
    private fun serverAlerts() = runBlocking {
        Api.service(activity).getAlerts(Api.prefs(activity).getString(Api.KEY_TOKEN, "")!!)
    }

    /**
     * Clicks a view, such as the positive button, in the dialog shown most recently.
     */
    private fun clickInLatestDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun pickingAnObjectShowsItsName() {
        // Index 1 is the stub's second device, expected to be Truck 2 with id 2.
        pick(1)
        assertEquals("Truck 2", activity.findViewById<TextView>(R.id.tvObjectName).text.toString())
        assertEquals(2, viewModel.mDeviceId)
    }

    @Test
    fun leavingThePickerWithoutAChoiceClosesTheScreen() {
        // A cancelled result with no data stands for the user backing out of the picker.
        shadowOf(activity).receiveResult(pickerRequest(), Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchesFollowTheChosenObjectsAlerts() {
        pick(0)
        // Object 0 owns the stub's ignition alert, so the switch starts checked with that alert's
        // id, 1, in its tag.
        assertTrue(switch(R.id.panelIgn).isChecked)
        assertEquals(1, switch(R.id.panelIgn).tag)
        assertFalse(switch(R.id.panelSpeed).isChecked) // the stub's overspeed alert is the other object's
    }

    @Test
    fun checkingIgnitionSavesACustomAlert() {
        pick(1)
        // Object 1 has no ignition alert, so this click turns the switch on and starts a save.
        switch(R.id.panelIgn).performClick()
        // Waits until the switch carries an alert id and is enabled again.
        waitUntil { switch(R.id.panelIgn).tag != null && switch(R.id.panelIgn).isEnabled }
        // single fails unless exactly one stored alert has the id held in the tag.
        val saved = serverAlerts().single { it.id == switch(R.id.panelIgn).tag }
        // Matches CustomEventType.IGNITION: name "Ignition", type "custom", device 2.
        assertEquals(listOf("Ignition", "custom", listOf(2)), listOf(saved.name, saved.type, saved.devices))
        assertTrue(switch(R.id.panelIgn).isChecked)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // dialog_updated_successfully
    }

    @Test
    fun speedAsksForAValue() {
        pick(0)
        switch(R.id.panelSpeed).performClick()
        // Submitting the empty field must be refused, leaving the switch off and the dialog open.
        clickInLatestDialog(R.id.btnPositive)
        assertEquals(activity.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        assertFalse(switch(R.id.panelSpeed).isChecked)

        // The same dialog is still showing, so the value goes into its field.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etValue).setText("80")
        clickInLatestDialog(R.id.btnPositive)
        waitUntil { switch(R.id.panelSpeed).isChecked && switch(R.id.panelSpeed).isEnabled }
        // The value 80 must be stored as an overspeed alert for device 1.
        assertTrue(serverAlerts().any { it.type == "overspeed" && it.devices == listOf(1) })
    }

    @Test
    fun distanceAsksForDistanceAndPeriod() {
        pick(0)
        switch(R.id.panelDistance).performClick()
        // The distance dialog has two fields, and both are filled before submitting.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etDistance).setText("5")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etPeriod).setText("10")
        clickInLatestDialog(R.id.btnPositive)
        waitUntil { switch(R.id.panelDistance).isChecked && switch(R.id.panelDistance).isEnabled }
        assertTrue(serverAlerts().any { it.type == "distance" && it.devices == listOf(1) })
    }

    @Test
    fun uncheckingDeletesTheAlert() {
        pick(0)
        switch(R.id.panelIgn).performClick()
        // Unchecking object 0's ignition switch must delete alert 1 on the stub.
        waitUntil { viewModel.mDeleteAlertResponse.value is Result.Success }
        assertTrue(serverAlerts().none { it.id == 1 })
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // dialog_alert_deleted
    }

    @Test
    fun uncheckingBeforeTheSaveReturnsDeletesNothing() {
        pick(0)
        // Reopens the picker so that a second object can be chosen.
        activity.findViewById<View>(R.id.viewObjectSelect).performClick()
        pick(2) // no alerts; the first object's ignition alert must stay
        // Checks and then unchecks before the save returns. With no alert id known yet, no delete
        // request may be made at all.
        switch(R.id.panelIgn).performClick()
        switch(R.id.panelIgn).performClick()
        assertEquals(null, viewModel.mDeleteAlertResponse.value)
    }

    @Test
    fun failedSaveFlipsIgnitionBack() {
        pick(1)
        // Stopping the stub makes the save fail with a connection error.
        server.after()
        switch(R.id.panelIgn).performClick()
        waitUntil { viewModel.mAddCustomAlertResponse.value is Result.Failure }
        // The failure's error code must lead the screen to flip ignition back and show a message.
        assertFalse(switch(R.id.panelIgn).isChecked)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    @Test
    fun geofenceIsSavedAroundTheObject() {
        pick(1)
        // The geofence switch navigates to the draw screen instead of opening a dialog.
        switch(R.id.panelGeofence).performClick()
        val navController = activity.findNavController(R.id.navHost)
        assertEquals(R.id.drawGeofenceFragment, navController.currentDestination!!.id)
        // The fragment's views appear only after the navigation runs on the looper.
        waitUntil { activity.findViewById<View>(R.id.btnSave) != null }
        // The empty radius must be refused.
        activity.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(activity.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etRadius).setText("500")
        activity.findViewById<View>(R.id.btnSave).performClick()
        // On success the draw screen pops back to the add-alert screen, which reloads the alerts.
        waitUntil { navController.currentDestination!!.id == R.id.addAlertFragment }
        awaitAlerts()
        // Exactly one geofence must exist afterwards, and the switch must carry its id.
        val geofence = serverAlerts().single { it.type == "geofence_inout" }
        assertTrue(switch(R.id.panelGeofence).isChecked)
        assertEquals(geofence.id, switch(R.id.panelGeofence).tag)
    }
}
