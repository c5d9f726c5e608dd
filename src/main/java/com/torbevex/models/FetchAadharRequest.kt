/*
 * Request body with an Aadhaar number and a captcha string.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class FetchAadharRequest(
    @SerializedName("aadhaarNumber") val aadhaarNumber: String,
    @SerializedName("captcha") val captcha: String
)
