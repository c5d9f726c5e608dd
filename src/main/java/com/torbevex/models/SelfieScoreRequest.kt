package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The selfie as Base64.
 */
data class SelfieScoreRequest(
    @SerializedName("image") val image: String
)
