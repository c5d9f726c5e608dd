/*
 * A latitude and longitude sent to the server; either may be null.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class UpdateLocationUpdateRequest(
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?
)
