package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * Choices of the personal details form.
 */
data class LoanMetaDataResponse(
    @SerializedName("response") val response: Meta?
) {
    /**
     * genders lists the form's choices; FullRequest.gender takes one of them, or null.
     */
    data class Meta(
        @SerializedName("genders") val genders: List<String>?
    )
}
