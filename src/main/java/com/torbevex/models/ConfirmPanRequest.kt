package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The customer confirms the PAN details shown.
 */
data class ConfirmPanRequest(
    @SerializedName("confirmed") val confirmed: Boolean
)
