package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * A repayment order: its transaction reference and the UPI link that pays it.
 */
data class PayInResponseModel(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val responsePayload: Payload?
) {
    /**
     * The response wrapper; its data holds the order and may be null.
     */
    data class Payload(
        @SerializedName("data") val data: UpiPayInResponse?
    )
    /**
     * Every field may be null, so each must be checked before the link is used.
     */
    data class UpiPayInResponse(
        @SerializedName("transactionReferenceId") val transactionReferenceId: String?,
        @SerializedName("upiIntent") val upiIntent: String?,
        @SerializedName("amount") val amount: Double?
    )
}
