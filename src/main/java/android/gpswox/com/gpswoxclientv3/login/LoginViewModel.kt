/*
 * Logs a user in against the server and keeps the session. The outcome reaches the screen through
 * mLoginResponse, which first holds Loading and then the Result. On success the username, password
 * and token go into the session preferences. Api later reads the token from there, and the two
 * credential fields prefill the form on the next start.
 */
package android.gpswox.com.gpswoxclientv3.login

import android.app.Application
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.models.LoginResponse
import android.gpswox.com.gpswoxclientv3.network.Api

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    // The credentials of the last successful login, empty before one.
    val mUsername: LiveData<String> = MutableLiveData(Api.prefs(application).getString(Api.KEY_USERNAME, "") ?: "")
    val mPassword: LiveData<String> = MutableLiveData(Api.prefs(application).getString(Api.KEY_PASSWORD, "") ?: "")
    val mLoginResponse = MutableLiveData<Result<LoginResponse>>()

    // On success the credentials and the returned token are remembered before the result is posted.
    fun login(username: String, password: String) {
        viewModelScope.launch {
            mLoginResponse.value = Result.Loading
            // Api.call turns an HTTP refusal or network error into a Failure instead of throwing,
            // so the lines below also run when the login is refused.
            val result = Api.call(getApplication()) { login(username, password) }
            if (result is Result.Success) {
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the token, so a request started right afterwards sees it.
                Api.prefs(getApplication()).edit()
                    .putString(Api.KEY_USERNAME, username)
                    .putString(Api.KEY_PASSWORD, password)
                    .putString(Api.KEY_TOKEN, result.data.token)
                    .apply()
            }
            mLoginResponse.value = result
        }
    }
}
