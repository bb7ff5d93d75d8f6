package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.network.Api
import android.os.Looper

import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.Socket

// Runs stubs/server.py, fresh for each test, on the port that R.string.server_url names.
class StubServer : ExternalResource() {
    private var process: Process? = null

    override fun before() {
        // lifecycle 2.3 keeps the first Application in a static factory; each test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        process = ProcessBuilder("python3", "stubs/server.py")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        waitUntil { runCatching { Socket("localhost", 8080).close() }.isSuccess }
    }

    public override fun after() {
        process?.destroy()
        process?.waitFor()
    }

    // Logs in to the stub and remembers the token, as a login through LoginActivity does.
    fun logIn() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val token = Api.service(app).login(USERNAME, PASSWORD).token
        Api.prefs(app).edit().putString(Api.KEY_TOKEN, token).commit()
    }

    companion object {
        const val USERNAME = "demo@example.com"
        const val PASSWORD = "demo123"
    }
}

// Runs the main looper until the condition holds, for at most about five seconds.
fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}
