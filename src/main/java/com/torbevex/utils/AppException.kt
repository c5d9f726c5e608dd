/*
 * Base app error whose category and details become Sentry tags and extras.
 */
package com.torbevex.utils

abstract class AppException(
    message: String,
    val category: String?,
    val details: Map<String, Any>?,
    cause: Throwable?
) : Exception(message, cause)
