/*
 * Reply carrying one loan's full details together with a response code.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanDetailsResposne(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: LoanDetailsContent?
)
