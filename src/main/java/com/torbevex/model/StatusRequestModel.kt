package com.torbevex.model

import com.google.gson.annotations.SerializedName

/**
 * A workflow update sent from a screen: what happened and its status code.
 */
data class StatusRequestModel(
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: Int
)
