/*
 * Business-rule failure with category "Business Logic" that records the failed operation under the
 * "operation" detail key.
 */
package com.torbevex.utils

class BusinessLogicException(
    message: String,
    operation: String,
    cause: Exception?
) : AppException(
    message = message,
    category = "Business Logic",
    details = mapOf("operation" to operation),
    cause = cause
)
