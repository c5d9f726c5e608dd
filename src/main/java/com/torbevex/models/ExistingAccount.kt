package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * One of the customer's listed accounts (type "EXISTING"), named by its masked number.
 */
data class ExistingAccount(
    @SerializedName("type") val type: String,
    @SerializedName("maskedAccountNumber") val maskedAccountNumber: String
)
