package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * A new account to verify: type is "CREATE_NEW".
 */
data class AccountRequest(
    @SerializedName("type") val type: String,
    @SerializedName("accountDetails") val accountDetails: AccountDetails
)
