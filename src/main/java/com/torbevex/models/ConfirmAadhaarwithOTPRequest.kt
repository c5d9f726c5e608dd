package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The customer confirms the Aadhaar details shown.
 */
data class ConfirmAadhaarwithOTPRequest(
    @SerializedName("confirmed") val confirmed: Boolean
)
