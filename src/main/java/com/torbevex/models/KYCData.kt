package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The data of a KYC step: the captcha image (Base64 PNG) of init-okyc; the PAN and its holder
 * of confirm-pan; the customer's Aadhaar details of aadhaar-details-display; the DigiLocker page of
 * digilocker-redirect; the customer's bank accounts of bank-details; the offer's limits of
 * loan-offer.
 */
data class KYCData(
    @SerializedName("captcha") val captcha: Captcha?,
    @SerializedName("pan") val pan: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("maskedAadhaar") val maskedAadhaar: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("bankAccounts") val bankAccounts: List<BankDetailInnerResponse>? = null,
    @SerializedName("minLoanAmount") val minLoanAmount: Double? = null,
    @SerializedName("maxLoanAmount") val maxLoanAmount: Double? = null,
    @SerializedName("minTenureInDays") val minTenureInDays: Int? = null,
    @SerializedName("maxTenureInDays") val maxTenureInDays: Int? = null
) {
    /**
     * image is a Base64 PNG. captcha has no default, so Kotlin callers must pass it, null for
     * steps other than init-okyc.
     */
    data class Captcha(
        @SerializedName("image") val image: String?
    )
}
