/*
 * One bank account with its number and IFSC masked; KYCData and GetBankDetailsResponse list these.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class BankDetailInnerResponse(
    @SerializedName("maskedAccountNumber") val maskedAccountNumber: String?,
    @SerializedName("maskedIfsc") val maskedIfsc: String?,
    @SerializedName("bankName") val bankName: String?
)
