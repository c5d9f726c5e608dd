package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import bindings.OtpBinding
import com.torbevex.R
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.OTPViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.launch
import listeners.OtpTextWatcher
import shared.AppPreferences
import timers.ResendTimer

@AndroidEntryPoint
class OTPActivity : Hilt_OTPActivity() {
    lateinit var binding: OtpBinding
    val codeLength = 4
    var mobileNumber: String? = null
    var resendIntervalMillis: Long = 3 * 1000L
    lateinit var loadingDialog: c_2
    var countDownTimer: CountDownTimer? = null
    var googleAdvertisingId: String? = null
    var mediaSource: String? = null
    var partner: String? = null
    val viewModel: OTPViewModel by viewModels()
    var customerId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false


        binding = OtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            v.updatePadding(
                left = insets.systemWindowInsetLeft,
                top = insets.systemWindowInsetTop,
                right = insets.systemWindowInsetRight,
                bottom = insets.systemWindowInsetBottom
            )
            insets // return the insets to propagate them further if needed
        }
        googleAdvertisingId =
            AppPreferences(this).getValue("google_advertising_id")
        mediaSource =
            AppPreferences(this).getValue("media_source")
        partner =
            AppPreferences(this).getValue("partner")
        loadingDialog = c_2(this)
        // This is the bare number as entered on the previous screen, without "+91". It is null if
        // the extra is missing.
        mobileNumber = intent.getStringExtra("mobile_number")
        binding.tvSubtitle.setText("Enter the 4-digit code we sent to\n+91 $mobileNumber")
        // The order of the fields matters. OtpTextWatcher receives each field's index together
        // with this array.
        val inputs = arrayOf(
            binding.otp1,
            binding.otp2,
            binding.otp3,
            binding.otp4
        )
        inputs.forEachIndexed { index, editText ->
            editText.addTextChangedListener(OtpTextWatcher(index, inputs, this))
        }
        // A null response is ignored. Status 1 shows the message field, and any other status shows
        // errorMessage.
        viewModel.updateErrorMessageResponse.observe(this) { result ->
            ApiResultHandler.handleResult(
                result = result,
                hideLoading = { loadingDialog.q() },
                onSuccess = { responseErrorCallback ->
                    if (responseErrorCallback != null) {
                        if (responseErrorCallback.status == 1) {
                            showMessage(responseErrorCallback.message)
                        } else {
                            showMessage(
                                responseErrorCallback.errorMessage
                            )

                        }
                    }
                },
                onError = { errorMessage ->
                    showMessage(errorMessage)
                }
            )


        }
        // Status 1 opens AutoLoanTopActivity and closes this screen. Any other status leaves the
        // user here with the error shown.
        viewModel.updateCustomerWorkFlowResponse.observe(this) { result ->
            ApiResultHandler.handleResult(
                result = result,
                hideLoading = { loadingDialog.q() },
                onSuccess = { updateCustomerWorkFlowResponse ->
                    if (updateCustomerWorkFlowResponse != null) {
                        if (updateCustomerWorkFlowResponse.status == 1) {
                            startActivity(
                                Intent(
                                    this,
                                    AutoLoanTopActivity::class.java
                                ).putExtra("LETTER", "A")
                                    .putExtra("DEEP_LINK", true)
                                    .putExtra("CALL_CENTER_INTEGRATION", false)
                            )
                            finish()
                        } else {
                            showMessage(updateCustomerWorkFlowResponse.errorMessage)

                        }

                    }
                },
                onError = { errorMessage ->
                    showMessage(errorMessage)
                }
            )

        }
        // Routing is tried in a fixed order. A stored RESUME flag comes first, then a non-empty
        // deep link URL, then the screen name mapping.
        viewModel.getStateResponse.observe(this) { result ->
            ApiResultHandler.handleResult(
                result = result,
                hideLoading = { loadingDialog.q() },
                onSuccess = { getStateResponse ->
                    if (getStateResponse != null) {
                        if (getStateResponse.status == 1) {
                            val screenNameMapping = getStateResponse.screenNameMapping
                            val resume = AppPreferences(this).getValue("RESUME")
                            val deepLinkURL =
                                AppPreferences(this).getValue("DEEP_LINK_URL")
                            if (resume == TRUE) {
                                // If customerId is null, no workflow update is requested, and the
                                // screen stays as it is.
                                customerId?.let {
                                    viewModel.getUpdateCustomerWorkFlow(
                                        it,
                                        FLOW_RESUME_DISBURSAL
                                    )
                                }

                            } else if ((deepLinkURL?.isNotEmpty() == true)) {
                                customerId?.let {
                                    viewModel.getUpdateCustomerWorkFlow(
                                        it,
                                        FLOW_RESUME_DISBURSAL
                                    )
                                }

                            } else {
                                // Returning RESULT_OK makes MobileNumberActivity finish too, so
                                // the flow ends without a workflow update.
                                if (screenNameMapping == REPEAT_LOAN_APPLY_SCREEN) {
                                    setResult(RESULT_OK, null)
                                    finish()
                                } else {
                                    // Any other screen name starts the repeat-application workflow
                                    // instead.
                                    customerId?.let {
                                        viewModel.getUpdateCustomerWorkFlow(
                                            it,
                                            FLOW_RESUME_REPEAT_APPLICATION
                                        )
                                    }

                                }
                            }
                        } else {
                            showMessage(getStateResponse.message)

                        }

                    }
                },
                onError = { errorMessage ->
                    showMessage(errorMessage)
                }
            )
        }

        // The timer is started once on entry, so resend is unavailable until it has run.
        startResendTimer()

        binding.resendButton.setOnClickListener {
            startResendTimer()
        }



        // The four fields are joined in order. An empty field shortens the result, so fewer than 4
        // digits fails the length check.
        binding.verifyButton.setOnClickListener { view: View ->
            val otp = (listOf(
                binding.otp1,
                binding.otp2,
                binding.otp3,
                binding.otp4
            ).joinToString("") { it.text.toString() })

            if (otp.length == codeLength) {
                lifecycleScope.launch {
                    // A missing mobile number is sent as an empty string, not null.
                    viewModel.performEmailOTP(mobileNumber ?: "", otp)
                }


            } else {
                showMessage(getString(R.string.enter_valid_otp))
            }
        }
        viewModel.otpResponse.observe(this) { result ->
            ApiResultHandler.handleResult(
                result = result,
                hideLoading = { loadingDialog.q() },
                onSuccess = { otpResponse ->
                    if (otpResponse != null) {
                        // RESULT_OK tells MobileNumberActivity, through its result launcher, to
                        // finish as well.
                        if (otpResponse.status == 1) {
                            setResult(RESULT_OK, null)
                            finish()

                        } else {
                            showMessage(
                                otpResponse.errorMessage
                            )

                        }

                    }
                },
                onError = { errorMessage ->
                    showMessage(errorMessage)
                }
            )

        }
        binding.backButton.setOnClickListener { view: View -> finish() }

    }

    /**
     * The resend button stays disabled until ResendTimer runs out.
     */
    fun startResendTimer() {
        binding.resendButton.isEnabled = false
        // Any running timer is cancelled before a new one is made, so repeated resends never leave
        // two timers running.
        countDownTimer?.cancel()
        countDownTimer = ResendTimer(
            this ).start()
    }

    companion object {
        const val initialState = 0
    }

    /**
     * All results and validation errors on this screen go through this short Snackbar.
     */
    fun showMessage(message: String) {
        val snackbar = Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
        // The timer is cancelled so it cannot fire after the activity has been destroyed.
        countDownTimer?.cancel()
    }

}
