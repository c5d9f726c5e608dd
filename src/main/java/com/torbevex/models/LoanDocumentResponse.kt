package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * A PDF as Base64.
 */
data class LoanDocumentResponse(
    @SerializedName("content") val content: String?
)
