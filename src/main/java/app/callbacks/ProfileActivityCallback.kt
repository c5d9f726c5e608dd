/*
 * Handles two profile-screen responses, chosen by the constructor's branch. Branch 0 copies the
 * in-app links onto the activity. Any other branch fills the name, initials, email and phone
 * views, then requests those links. Both act only when responseCode is 0. A SharedContinuation
 * result does nothing.
 */
package app.callbacks

import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.models.CustomerProfileResponse
import com.torbevex.models.InAppURLResponse
import com.torbevex.ui.ActivityProfile

class ProfileActivityCallback(private val profile: ActivityProfile, private val branch: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The cast runs before the branch check, so any argument that is not an ApiResponse throws
        // ClassCastException.
        val response = p1 as ApiResponse<*>
        when (branch) {
            0 -> {
                when (response) {
                    is SharedContinuation -> Unit
                    is SuccessResult -> {
                        profile.loadingDialog.q()
                        val inAppURLResponse = response.data as InAppURLResponse
                        // With a non-zero code the earlier URL fields are kept. With code 0 and
                        // null data, all eight fields become null.
                        if (inAppURLResponse.responseCode == 0) {
                            profile.privacyPolicyUrl = inAppURLResponse.data?.privacyPolicyUrl
                            profile.termsAndConditionsUrl = inAppURLResponse.data?.termsAndConditionsUrl
                            profile.aboutUsUrl = inAppURLResponse.data?.aboutUsUrl
                            profile.grievanceRedressalPolicyUrl = inAppURLResponse.data?.grievanceRedressalPolicyUrl
                            profile.contactUsUrl = inAppURLResponse.data?.contactUsUrl
                            profile.faqUrl = inAppURLResponse.data?.faqUrl
                            profile.lendingPartnerUrl = inAppURLResponse.data?.lendingPartnerUrl
                            profile.deleteAccountUrl = inAppURLResponse.data?.deleteAccountUrl
                        }
                    }
                    is ErrorResult -> {
                        profile.loadingDialog.q()
                    }
                }
            }
            else -> {
                when (response) {
                    is SharedContinuation -> Unit
                    is SuccessResult -> {
                        profile.loadingDialog.q()
                        val data = response.data as CustomerProfileResponse
                        if (data.responseCode == 0) {
                            // A null name is shown as the text "null", which also yields the
                            // initial N below.
                            profile.binding.nameText.text = data.response?.name.toString()
                            // Initials are the upper-cased first letters of the first and last
                            // whitespace-separated words: "ada king lovelace" gives AL, "ada"
                            // gives A, and a blank name gives an empty string.
                            profile.binding.initialsText.text = data.response?.name.toString().trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }.let { tokens ->
                                    when {
                                        tokens.isEmpty() -> ""
                                        tokens.size == 1 -> tokens[0].first().uppercaseChar().toString()
                                        else -> "${tokens.first().first().uppercaseChar()}${tokens.last().first().uppercaseChar()}"
                                    }
                                }
                            profile.binding.emailText.text = data.response?.email.toString()
                            // Country code and phone are joined with no separator, and a null part
                            // appears as the text "null".
                            profile.binding.phoneText.text = "${data.response?.countryCode}${data.response?.phone}"
                            // The in-app URLs are requested only after a profile with code 0 has
                            // been written to the views.
                            profile.viewModelLazy.value.getInAppURLs(profile.authToken)
                        }
                    }
                    is ErrorResult -> {
                        profile.loadingDialog.q()
                    }
                }
            }
        }

    }
}
