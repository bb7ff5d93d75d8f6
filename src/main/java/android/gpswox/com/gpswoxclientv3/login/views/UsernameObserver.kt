package android.gpswox.com.gpswoxclientv3.login.views

import android.widget.EditText

import androidx.lifecycle.Observer

import com.smartgpsclient.rastrear.R

// Fills the username field whenever a non-empty value is observed
class UsernameObserver(val activity: LoginActivity): Observer<String> {
    override fun onChanged(t: String) {
        // Empty values are skipped, so text already in the field is never cleared.
        if (t.isNotEmpty()) {
            activity.findViewById<EditText>(R.id.etUsername).setText(t)
        }
    }
}
