package com.torbevex.model

import com.google.gson.annotations.SerializedName

/**
 * Where a screen leads next; handed on as JSON in the "bundle_step_data" extra.
 */
data class NavigationDetail(
    @SerializedName("next_url") val next_url: String,
    @SerializedName("navigation_detail") val navigation_detail: String,
    @SerializedName("navigation_url") val navigation_url: String
)
