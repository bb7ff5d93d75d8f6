/*
 * The states of one request: in progress, done with data, or failed with an error code and the
 * cause.
 */
package android.gpswox.com.gpswoxclientv3.base

sealed class Result<out T> {
    object Loading : Result<Nothing>()
    class Success<out T>(val data: T) : Result<T>()
    class Failure(val errorCode: Int, val message: Throwable) : Result<Nothing>()
}
