/*
 * Request body with a single OTP string, sent for verification.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class OtpVerifyRequest(
    @SerializedName("otp") val otp: String
)
