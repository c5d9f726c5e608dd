/*
 * Reply listing the customer's masked bank accounts, with a response code.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class GetBankDetailsResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: List<BankDetailInnerResponse>?
)
