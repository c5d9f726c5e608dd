/*
 * The chosen loan: an amount in rupees and a tenure in days.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanSummaryRequest(
    @SerializedName("loanAmount") val loanAmount: Double,
    @SerializedName("tenureInDays") val tenureInDays: Int
)
