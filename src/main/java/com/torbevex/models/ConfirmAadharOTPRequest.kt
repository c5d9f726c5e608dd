package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The OTP sent to the Aadhaar-linked mobile number.
 */
data class ConfirmAadharOTPRequest(
    @SerializedName("otp") val otp: String
)
