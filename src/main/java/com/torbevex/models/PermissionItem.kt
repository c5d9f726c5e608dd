/*
 * A permission's title and description, both plain strings.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class PermissionItem(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String
)
