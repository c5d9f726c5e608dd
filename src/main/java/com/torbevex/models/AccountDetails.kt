/*
 * Bank account details sent as JSON, nested in AccountRequest when a new account is verified.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class AccountDetails(
    @SerializedName("accountNumber") val accountNumber: String,
    @SerializedName("ifsc") val ifsc: String,
    @SerializedName("accountType") val accountType: String,
    @SerializedName("bankName") val bankName: String
)
