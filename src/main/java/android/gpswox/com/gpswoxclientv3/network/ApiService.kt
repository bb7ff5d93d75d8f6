/*
 * Retrofit endpoints, all suspend functions, so they must be called from a coroutine; Api.call
 * wraps them and supplies the token. Login and adding alerts send form fields, while the others
 * use query or path parameters. Gson parses each reply into the model classes.
 */
package android.gpswox.com.gpswoxclientv3.network

import android.gpswox.com.gpswoxclientv3.models.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.Device

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// The tracking server; every call but login carries the token that login returned.
interface ApiService {

    /**
     * The username is sent as the email field.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun login(@Field("email") email: String, @Field("password") password: String): LoginResponse

    @GET("devices")
    suspend fun getDevices(@Query("token") token: String): List<Device>

    @GET("alerts")
    suspend fun getAlerts(@Query("token") token: String): List<Alert>

    // Null fields are left out of the request.
    @FormUrlEncoded
    @POST("alerts")
    suspend fun addAlert(
        @Query("token") token: String,
        @Field("name") name: String,
        @Field("type") type: String,
        @Field("devices") devices: List<Int>,
        @Field("speed") speed: Int? = null,
        @Field("offline_duration") offlineDuration: Int? = null,
        @Field("distance") distance: Int? = null,
        @Field("period") period: Int? = null,
        @Field("lat") lat: Double? = null,
        @Field("lng") lng: Double? = null,
        @Field("radius") radius: Int? = null
    ): SuccessResponse

    /**
     * The alert id goes into the path and the token into the query.
     */
    @DELETE("alerts/{id}")
    suspend fun deleteAlert(@Path("id") id: Int, @Query("token") token: String): SuccessResponse
}
