/*
 * One page of the loan history: the loans on it, with isLast marking the final page.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanHistoryResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: LoanPage?
) {
    data class LoanPage(
        @SerializedName("content") val content: List<LoanContent>?,
        @SerializedName("isLast") val isLast: Boolean?
    )
}
