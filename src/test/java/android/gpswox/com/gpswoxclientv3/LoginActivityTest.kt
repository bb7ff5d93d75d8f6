/*
 * Robolectric tests of LoginActivity against the stub server. A correct login must open
 * AlertsActivity and be remembered. A wrong password must show the server's refusal and keep the
 * screen open. Each test starts the app from the launcher intent, so the manifest's entry point is
 * exercised too.
 */
package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.widget.EditText

import com.smartgpsclient.rastrear.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * A fresh stub for each test, so no state carries over on the server.
     */
    @get:Rule
    val server = StubServer()

    // Starts the app as the launcher does.
    private fun launch(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        // Fails if the package has no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun logIn(activity: LoginActivity, password: String) {
        activity.findViewById<EditText>(R.id.etUsername).setText(StubServer.USERNAME)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    @Test
    fun loginOpensAlertsAndIsRemembered() {
        val activity = launch()
        logIn(activity, StubServer.PASSWORD)
        // The activity finishes only after a successful login.
        waitUntil { activity.isFinishing }
        assertEquals(AlertsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A second launch must find the credentials that the first one saved in the preferences.
        val again = launch()
        assertEquals(StubServer.USERNAME, again.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals(StubServer.PASSWORD, again.findViewById<EditText>(R.id.etPassword).text.toString())
    }

    @Test
    fun wrongPasswordShowsTheRefusalAndStays() {
        val activity = launch()
        logIn(activity, "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the message field of the stub's error body, as extracted by Api.call.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Confirms that no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
