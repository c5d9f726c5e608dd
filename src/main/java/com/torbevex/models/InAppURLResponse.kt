/*
 * Reply listing the addresses of the in-app pages: privacy policy, terms, about us, grievance
 * redressal, contact, FAQ, lending partner and account deletion. The list comes under the key
 * data, not response. Any of these fields may be null when the server leaves it out.
 */
package com.torbevex.models

import com.google.gson.annotations.SerializedName

data class InAppURLResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("data") val data: Urls?
) {
    data class Urls(
        @SerializedName("privacyPolicyUrl") val privacyPolicyUrl: String?,
        @SerializedName("termsAndConditionsUrl") val termsAndConditionsUrl: String?,
        @SerializedName("aboutUsUrl") val aboutUsUrl: String?,
        @SerializedName("grievanceRedressalPolicyUrl") val grievanceRedressalPolicyUrl: String?,
        @SerializedName("contactUsUrl") val contactUsUrl: String?,
        @SerializedName("faqUrl") val faqUrl: String?,
        @SerializedName("lendingPartnerUrl") val lendingPartnerUrl: String?,
        @SerializedName("deleteAccountUrl") val deleteAccountUrl: String?
    )
}
