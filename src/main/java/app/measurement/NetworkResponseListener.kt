package app.measurement

import java.io.IOException

/** Receives the answer to the deferred deep link request. */
interface NetworkResponseListener {
    /**
     * Either exception or response may be null, so check both before use.
     */
    fun handleDeepLinkResponse(statusCode: Int, exception: IOException?, response: ByteArray?)
}
