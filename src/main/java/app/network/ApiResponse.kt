package app.network

import okhttp3.Headers

/**
 * What every repository call hands back: SuccessResult with the body (and the response headers),
 * ErrorResult with a message and the HTTP code (null when no readable answer came), or
 * SharedContinuation.INSTANCE while a call is in flight.
 */
abstract class ApiResponse<out T>

/**
 * headers default to null here, but toResult always passes the response headers.
 */
class SuccessResult<out T>(val data: T, val headers: Headers? = null) : ApiResponse<T>()

/**
 * code is null only when no HTTP answer came, as toError builds it.
 */
class ErrorResult(val message: String?, val code: Int?) : ApiResponse<Nothing>()
