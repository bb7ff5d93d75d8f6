/*
 * Login screen. It fills the fields with the remembered credentials and sends the typed ones to
 * LoginViewModel. On success it opens AlertsActivity and finishes, so back does not return here.
 * On a failure it shows the server's message as a toast.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.login.LoginViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.activity.viewModels

import com.smartgpsclient.rastrear.R

class LoginActivity : BaseActivity() {

    private val mViewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mViewModel.mUsername.observe(this, UsernameObserver(this))
        mViewModel.mPassword.observe(this, PasswordObserver(this))

        // The observer follows this activity's lifecycle, so a result posted while the screen is
        // stopped arrives when it starts again. Loading needs no handling here.
        mViewModel.mLoginResponse.observe(this) { result ->
            if (result is Result.Success) {
                startActivity(Intent(this, AlertsActivity::class.java))
                finish()
            } else if (result is Result.Failure) {
                // result.message is the Throwable. Its text is either the server's message
                // extracted by Api.call or the connection error's own message.
                Toast.makeText(this, result.message.message, Toast.LENGTH_SHORT).show()
            }
        }

        // Reads the fields at click time, so edits made after the prefill are what gets sent.
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            mViewModel.login(
                findViewById<EditText>(R.id.etUsername).text.toString(),
                findViewById<EditText>(R.id.etPassword).text.toString()
            )
        }
    }
}
