/*
 * Request body with a single OTP string under the key otp.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class SubmitDocumentOTP(
    @SerializedName("otp") val otp: String
)
