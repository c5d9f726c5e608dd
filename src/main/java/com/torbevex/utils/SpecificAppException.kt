package com.torbevex.utils

/**
 * A failure of the app's own that is neither an API nor a business-logic failure.
 */
class SpecificAppException(message: String, category: String?, cause: Throwable?) : AppException(
    message = message, category = category, details = null, cause = cause
)
