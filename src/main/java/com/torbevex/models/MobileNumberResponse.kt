package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The answer to an OTP request: status 1 when the OTP was sent, otherwise errorMessage says why.
 */
class MobileNumberResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("errorMessage") val errorMessage: String
)
