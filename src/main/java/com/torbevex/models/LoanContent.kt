/*
 * One loan in the loan history: its principal, disbursal date, account number and status. The date
 * and status are plain strings.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanContent(
    @SerializedName("principalLoanAmount") val principalLoanAmount: Double?,
    @SerializedName("disbursalDate") val disbursalDate: String?,
    @SerializedName("loanAccountNumber") val loanAccountNumber: String?,
    @SerializedName("loanStatus") val loanStatus: String?
)
