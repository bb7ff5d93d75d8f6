/*
 * Gives fragments helpers to show or hide the host activity's loading indicator and to show short
 * toasts.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.smartgpsclient.rastrear.R

open class BaseFragment : Fragment() {

    // The progress indicator is the host activity's pbLoading.
    fun showLoading() {
        // Throws if the fragment is detached, or if the host layout has no pbLoading view.
        requireActivity().findViewById<View>(R.id.pbLoading).visibility = View.VISIBLE
    }

    fun hideLoading() {
        requireActivity().findViewById<View>(R.id.pbLoading).visibility = View.GONE
    }

    fun makeToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
