/*
 * Request body with a mobile number and its country code, kept apart.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class MobileNumberRequest(
    @SerializedName("mobileNumber") val mobileNumber: String,
    @SerializedName("countryCode") val countryCode: String
)
