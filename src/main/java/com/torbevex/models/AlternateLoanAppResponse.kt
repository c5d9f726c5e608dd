package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * Other lenders' apps offered after a rejection, and whether the customer may apply again now.
 */
data class AlternateLoanAppResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: AlternateApps?
) {
    /**
     * Every field is nullable because Gson leaves absent keys null and applies no defaults.
     */
    data class AlternateApps(
        @SerializedName("apps") val apps: List<AlternateApp>?,
        @SerializedName("isEligibleToReapply") val isEligibleToReapply: Boolean?
    )
    /**
     * One other lender's app: its name and its link, either of which may be null.
     */
    data class AlternateApp(
        @SerializedName("name") val name: String?,
        @SerializedName("url") val url: String?
    )
}
