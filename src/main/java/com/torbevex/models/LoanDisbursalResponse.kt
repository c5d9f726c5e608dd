/*
 * Reply with a loan's disbursal: the amount paid out, the masked account that receives it and the
 * repayment date. The date is a plain string.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanDisbursalResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: Disbursal?
) {
    data class Disbursal(
        @SerializedName("disbursedLoanAmount") val disbursedLoanAmount: Double?,
        @SerializedName("maskedBankAccountNumber") val maskedBankAccountNumber: String?,
        @SerializedName("repaymentDate") val repaymentDate: String?
    )
}
