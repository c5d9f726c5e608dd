package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The answer to an email check.
 */
data class EmailValidationResponse(
    @SerializedName("message") val message: String?
)
