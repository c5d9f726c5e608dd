/*
 * Request body for sign-in: the mobile number and the OTP sent to it.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class SubmitOTPRequest(
    @SerializedName("mobileNumber") val mobileNumber: String,
    @SerializedName("otp") val otp: String
)
