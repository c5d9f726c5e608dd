/*
 * App status read by Gson: a download link, whether the server is down and its message, and the
 * lowest versions allowed before a forced or a soft update, kept as strings.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class AppUpdate(
    @SerializedName("downloadNowRedirectionLink") val downloadNowRedirectionLink: String?,
    @SerializedName("serverDown") val serverDown: Boolean?,
    @SerializedName("serverDownMessage") val serverDownMessage: String?,
    @SerializedName("minimumForceUpdateAllowedAndroidAppVersion") val minimumForceUpdateAllowedAndroidAppVersion: String?,
    @SerializedName("minimumSoftUpdateAllowedAndroidAppVersion") val minimumSoftUpdateAllowedAndroidAppVersion: String?
)
