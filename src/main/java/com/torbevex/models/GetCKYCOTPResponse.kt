/*
 * Reply to a CKYC OTP request: a success flag and a message.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class GetCKYCOTPResponse(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("responseMessage") val responseMessage: String?
)
