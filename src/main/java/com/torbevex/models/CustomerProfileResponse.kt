/*
 * The customer's profile reply: a response code, then name, email and phone. The phone's country
 * code comes in its own field.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class CustomerProfileResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: Profile?
) {
    data class Profile(
        @SerializedName("name") val name: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("countryCode") val countryCode: String?,
        @SerializedName("phone") val phone: String?
    )
}
