/*
 * One loan document, held as an encoded PDF string.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class LoanDocument(
    @SerializedName("encodedPdf") val encodedPdf: String?
)
