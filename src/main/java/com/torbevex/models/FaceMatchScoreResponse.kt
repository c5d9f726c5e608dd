package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The face-match score of a selfie: match says whether the score passes.
 */
data class FaceMatchScoreResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("score") val score: Double?,
    @SerializedName("match") val match: Boolean?
)
