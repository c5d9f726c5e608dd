/*
 * Collects a mobile number and a consent checkbox, asks MobileNumberViewModel to request an OTP
 * for it, and opens OTPActivity when the response reports success. The checkbox listener and the
 * text watcher each recompute whether the next button is enabled, and both use isConsentChecked as
 * the consent state. The click handler checks both conditions again, stores the raw number in
 * mobileNumber and sends it with a +91 prefix. The otpResponse observer later reads mobileNumber
 * to pass it on, and starts OTPActivity through consentLauncher so that an OK result from it
 * closes this screen too.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.torbevex.R
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ClickableSpanItem
import com.torbevex.viewmodel.MobileNumberViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.launch
import app.callbacks.EdgeToEdgeMode
import app.callbacks.MobileWebViewOpener
import shared.ActivityMobileNumberBinding
import prefs.AppPreferences

@AndroidEntryPoint
class MobileNumberActivity : Hilt_MobileNumberActivity() {
    lateinit var binding: ActivityMobileNumberBinding
    override fun getScreenMode(): EdgeToEdgeMode {
        return EdgeToEdgeMode.STANDARD
    }
    lateinit var loadingDialog: c_2
    val viewModel: MobileNumberViewModel by viewModels()
    /**
     * Mirrors the checkbox, so the text watcher can read consent without going back to the view.
     */
    var isConsentChecked = false
    /**
     * Set only when next is tapped with valid input, and holds the number without the +91 prefix;
     * this is the value OTPActivity receives.
     */
    var mobileNumber: String? = null
    /**
     * Assigned in onCreate because registerForActivityResult must be called before the activity
     * reaches the started state.
     */
    lateinit var consentLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false

        // Inflate binding
        binding = ActivityMobileNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Pads the root view by the system bar insets, since edge-to-edge drawing otherwise places
        // content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            v.updatePadding(
                left = insets.systemWindowInsetLeft,
                top = insets.systemWindowInsetTop,
                right = insets.systemWindowInsetRight,
                bottom = insets.systemWindowInsetBottom
            )
            insets // return the insets to propagate them further if needed
        }

        // Initialize Firebase Analytics
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Kept on the ApiResultHandler object, so its later calls can use this instance.
        ApiResultHandler.analytics = firebaseAnalytics
        firebaseAnalytics.logEvent("test_event", null)

        loadingDialog = c_2(this)

        consentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // Only RESULT_OK from OTPActivity ends this screen. Any other result, such as
                    // the user backing out, leaves the screen open for another attempt.
                    finish()
                }
            }

        lifecycleScope.launch {
            binding.checkboxConfirm.setOnCheckedChangeListener { _, isChecked ->
                isConsentChecked = isChecked
                // Checks only the raw length, so with consent checked any 10-character text
                // enables the button here.
                binding.nextButton.isEnabled = isChecked && binding.mobileNumberInput.text?.length == 10
            }
        }
        binding.mobileNumberInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                // The pattern admits 9 to 18 characters from its listed set. Its result only
                // decides the button when the length is not exactly 10.
                binding.nextButton.isEnabled = text.toString()
                    .matches("^[()0-1 -]{9,18}$".toRegex()) && isConsentChecked
                // At exactly 10 characters the pattern result is overridden and the button follows
                // the consent flag alone. For example, "9876543210" enables the button with the
                // box checked and disables it unchecked.
                if (binding.mobileNumberInput.text?.length == 10) {
                    binding.nextButton.isEnabled = isConsentChecked
                }
            }
        })

        val sessionManager = AppPreferences(this)
        // A missing value becomes an empty string, so the span setup below always gets non-null
        // text and URLs.
        val registrationConsent = sessionManager.getStringSave("REGISTRATION_SCREEN", "REGISTRATION_CONSENT") ?: ""
        val termsAndConditionURL = sessionManager.getStringSave("REGISTRATION_SCREEN", "TERMS_CONDITIONS_URL") ?: ""
        val privacyPolicyURL = sessionManager.getStringSave("REGISTRATION_SCREEN", "PRIVACY_POLICY_URL") ?: ""

        val termsTerms = getString(R.string.terms_privacy)
        val privacyPolicy = getString(R.string.privacy_policy_)
        val linkColor = getColor(R.color.blue)

        // Turns the two link labels inside the consent text into tappable links. Each link opens
        // its own URL read above.
        ApiResultHandler.setClickableSpans(
            binding.checkboxConfirm, registrationConsent, listOf(
                ClickableSpanItem(
                    termsTerms,
                    linkColor,
                    MobileWebViewOpener(this, termsAndConditionURL, 0)
                ),
                ClickableSpanItem(
                    privacyPolicy,
                    linkColor,
                    MobileWebViewOpener(this, privacyPolicyURL, 1)
                )
            )
        )
        viewModel.openUrl.observe(this) { url ->
            WebViewActivity.start(this@MobileNumberActivity, url)
        }
        // A null success body does nothing. Status 1 moves on to OTP entry, and any other status
        // shows the server's errorMessage.
        viewModel.otpResponse.observe(this) { result ->
            ApiResultHandler.handleResult(
                result = result,
                hideLoading = { loadingDialog.q() },
                onSuccess = { otpResponse ->
                    if (otpResponse != null) {
                        if (otpResponse.status == 1) {
                            val targetIntent = Intent(this@MobileNumberActivity, OTPActivity::class.java)
                            targetIntent.putExtra("mobile_number", mobileNumber)
                            consentLauncher.launch(targetIntent)
                        } else {
                            Snackbar.make(binding.root, otpResponse.errorMessage, Snackbar.LENGTH_SHORT).show()
                        }

                    }
                },
                onError = { errorMessage ->
                    Snackbar.make(binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
                }
            )
        }
        binding.nextButton.setOnClickListener {
            // Validates again from the views at click time instead of relying on the button's
            // enabled state.
            if (binding.checkboxConfirm.isChecked && binding.mobileNumberInput.text?.length == 10) {
                lifecycleScope.launch {
                    mobileNumber = binding.mobileNumberInput.text.toString()
                    // For example, input 9876543210 is sent as +919876543210, while mobileNumber
                    // keeps 9876543210 for OTPActivity.
                    val finalMobileNumber = "+91$mobileNumber"
                    viewModel.performLogin(finalMobileNumber)
                }
            } else {
                Snackbar.make(
                    binding.root,
                    getString(R.string.enter_valid_10_digit_mobile_number),
                    Snackbar.LENGTH_SHORT
                ).show()
            }

        }


    }


    /**
     * Finishes this activity and every activity below it in the task that shares its affinity, not
     * just this screen.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }


    companion object {
        const val initialState = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
    }

}
