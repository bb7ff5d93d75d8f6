package android.gpswox.com.gpswoxclientv3.network

import android.content.Context
import android.content.SharedPreferences
import android.gpswox.com.gpswoxclientv3.base.Result

import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import com.smartgpsclient.rastrear.R

object Api {
    const val KEY_USERNAME = "username"
    const val KEY_PASSWORD = "password"
    const val KEY_TOKEN = "token"

    private var service: ApiService? = null

    // The remembered credentials and the token of the last login.
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun service(context: Context): ApiService = service ?: Retrofit.Builder()
        .baseUrl(context.getString(R.string.server_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java).also { service = it }

    /**
     * Runs one request with the remembered token. A refusal becomes a Failure carrying errorCode and
     * the server's message; an unreachable server, a Failure with the connection error.
     */
    suspend fun <T> call(
        context: Context,
        errorCode: Int = -1,
        request: suspend ApiService.(token: String) -> T
    ): Result<T> = try {
        Result.Success(service(context).request(prefs(context).getString(KEY_TOKEN, "") ?: ""))
    } catch (e: HttpException) {
        val body = e.response()?.errorBody()?.string()
        Result.Failure(errorCode, Exception(runCatching { JSONObject(body!!).getString("message") }.getOrElse { e.message() }))
    } catch (e: CancellationException) {
        throw e // the caller's scope has ended; nothing is left to show the result
    } catch (e: Exception) {
        Result.Failure(errorCode, e)
    }
}
