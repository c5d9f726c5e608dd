package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * One loan; loanDocuments are the key fact statement, the sanction letter and the agreement, in that order.
 */
data class LoanDetailsContent(
    @SerializedName("loanAccountNumber") val loanAccountNumber: String?,
    @SerializedName("lendingPartner") val lendingPartner: String?,
    @SerializedName("principalLoanAmount") val principalLoanAmount: Double?,
    @SerializedName("disbursedLoanAmount") val disbursedLoanAmount: Double?,
    @SerializedName("loanStatus") val loanStatus: String?,
    @SerializedName("tenureInDays") val tenureInDays: Int?,
    @SerializedName("disbursalDate") val disbursalDate: String?,
    @SerializedName("closedDate") val closedDate: String?,
    @SerializedName("loanDocuments") val loanDocuments: List<LoanDocument>?
)
