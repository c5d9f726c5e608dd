/*
 * Wraps API failures as an AppException with category "API" and no details.
 */
package com.torbevex.utils

class ApiException(message: String, cause: Exception?) : AppException(
    message = message, category = "API", details = null, cause = cause
)
