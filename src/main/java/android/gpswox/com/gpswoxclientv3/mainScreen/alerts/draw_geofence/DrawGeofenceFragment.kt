/*
 * Reads the chosen device's name and position from the activity-scoped AlertsViewModel, so these
 * must be set before navigation reaches this screen. The save button first checks the radius. It
 * then awaits addGeofence in the view's lifecycle scope while the host's loading indicator shows,
 * and either pops back on success or toasts the failure's message.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts.draw_geofence

import android.gpswox.com.gpswoxclientv3.base.BaseFragment
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.smartgpsclient.rastrear.R
import kotlinx.coroutines.launch

/**
 * Makes a geofence alert around the chosen device's position with the radius typed in metres, then
 * returns to the add-alert screen, which reloads its list.
 */
class DrawGeofenceFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this is the same instance that was filled with the chosen device
     * before navigating here.
     */
    private val mSharedViewModel: AlertsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_draw_geofence, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvObjectName).text = mSharedViewModel.mDeviceName
        view.findViewById<TextView>(R.id.tvPosition).text =
            "${mSharedViewModel.mPosition.latitude}, ${mSharedViewModel.mPosition.longitude}"

        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val radius = view.findViewById<EditText>(R.id.etRadius).text.toString()
            // Text that is empty or not a whole number, such as "12.5", is refused with
            // invalid_value, and so is exactly "0".
            if (radius.toIntOrNull() == null || radius == "0") {
                makeToast(getString(R.string.invalid_value))
                return@setOnClickListener
            }
            // Tied to the view's lifecycle, so leaving the screen cancels the request; Api.call
            // rethrows the cancellation and nothing below runs.
            viewLifecycleOwner.lifecycleScope.launch {
                showLoading()
                val result = mSharedViewModel.addGeofence(radius.toInt())
                hideLoading()
                if (result is Result.Success) {
                    findNavController().popBackStack()
                } else if (result is Result.Failure) {
                    // Shows an empty toast if the failure carries no message.
                    makeToast(result.message.message ?: "")
                }
            }
        }
    }
}
