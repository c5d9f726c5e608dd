package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The data of a KYC step: the captcha image (Base64 PNG) of init-okyc.
 */
data class KYCData(
    @SerializedName("captcha") val captcha: Captcha?
) {
    data class Captcha(
        @SerializedName("image") val image: String?
    )
}
