package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The selfie as Base64, compared with the Aadhaar photo.
 */
data class FaceMatchScoreRequest(
    @SerializedName("image") val image: String
)
