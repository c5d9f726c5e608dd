/*
 * A bank list reply: a success flag and the banks, each known only by name.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class BankResponse(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("bankDetails") val bankDetails: List<BankDetail>?
) {
    data class BankDetail(
        @SerializedName("name") val name: String?
    )
}
