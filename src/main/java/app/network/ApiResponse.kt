package app.network

/**
 * What every repository call hands back: SuccessResult with the body, ErrorResult with the
 * server's message and HTTP code (code null when no answer came), or SharedContinuation.INSTANCE
 * while a call is in flight.
 */
abstract class ApiResponse<out T>

class SuccessResult<out T>(val data: T) : ApiResponse<T>()

class ErrorResult(val message: String?, val code: Int?) : ApiResponse<Nothing>()
