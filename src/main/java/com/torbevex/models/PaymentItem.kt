/*
 * One payment row: serial number, date and amount as text, and a tick flag.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class PaymentItem(
    @SerializedName("slno") val slno: Int,
    @SerializedName("date") val date: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("tick") val tick: Boolean
)
