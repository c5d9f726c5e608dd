/*
 * Request for one page of loan history: the page number and its size.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanHistoryRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("size") val size: Int
)
