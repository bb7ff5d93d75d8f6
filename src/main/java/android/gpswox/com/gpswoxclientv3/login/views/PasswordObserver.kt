package android.gpswox.com.gpswoxclientv3.login.views

import android.widget.EditText

import androidx.lifecycle.Observer

import com.smartgpsclient.rastrear.R

// Fills the password field whenever a non-empty value is observed
class PasswordObserver(val activity: LoginActivity): Observer<String> {
    override fun onChanged(t: String) {
        if (t.isNotEmpty()) {
            // A non-empty value replaces whatever the user has already typed here.
            activity.findViewById<EditText>(R.id.etPassword).setText(t)
        }
    }
}
