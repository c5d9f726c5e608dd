package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * Texts by screen section and key, e.g. response["SPLASH_SCREEN"]["NBFC_NAME"].
 */
data class DynamicContentResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: Map<String, Map<String, String>>?
)
