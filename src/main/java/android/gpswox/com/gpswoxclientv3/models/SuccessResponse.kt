/*
 * Bodies of the server's replies to alert changes and to login.
 */
package android.gpswox.com.gpswoxclientv3.models

data class SuccessResponse(val status: Int)

data class LoginResponse(val token: String)
