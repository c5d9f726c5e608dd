package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The data of a KYC step: the captcha image (Base64 PNG) of init-okyc; the PAN and its holder
 * of confirm-pan; the customer's Aadhaar details of aadhaar-details-display; the DigiLocker page of
 * digilocker-redirect; the customer's bank accounts of bank-details.
 */
data class KYCData(
    @SerializedName("captcha") val captcha: Captcha?,
    @SerializedName("pan") val pan: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("maskedAadhaar") val maskedAadhaar: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("bankAccounts") val bankAccounts: List<BankDetailInnerResponse>? = null
) {
    data class Captcha(
        @SerializedName("image") val image: String?
    )
}
