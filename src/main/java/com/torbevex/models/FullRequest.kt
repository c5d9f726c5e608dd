package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The personal details form.
 */
data class FullRequest(
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("gender") val gender: String? = null
)
