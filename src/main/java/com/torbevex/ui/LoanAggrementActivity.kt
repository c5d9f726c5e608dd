package com.torbevex.ui

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.background.tasks.ActionRunner
import app.callbacks.LoanAgreementClickListener
import app.callbacks.LoanAgreementStateHandler
import app.kyc.flow.ObserverWrapper
import com.torbevex.databinding.ActivityLoanAggrementBinding
import com.torbevex.models.SubmitDocumentOTP
import com.torbevex.viewmodel.LoanAggrementViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The loan agreement (the workflow's loan-agreement step): the customer reads the agreement
 * (ActionRunner kind 10 downloads it), asks for the signing OTP (the action button), types it and
 * signs; the workflow then names the next screen.
 */
class LoanAggrementActivity : SecureBaseActivity() {
    lateinit var binding: ActivityLoanAggrementBinding
    lateinit var loadingDialog: c_2
    val viewModel: LoanAggrementViewModel by viewModels()

    var authToken: String? = null

    /** How long a busy workflow waits before its state is asked again (from its last state). */
    var timeout = 3000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoanAggrementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = c_2(this)
        authToken = AppPreferences(this).getString("xcc-auth")

        // Each handler is wrapped by ObserverWrapper kind 22; LoanAgreementStateHandler kind 1
        // takes the state, 0 the error message, 2 the OTP request and 3 the OTP submit.
        viewModel.getStateResponse.observe(this, ObserverWrapper(22, LoanAgreementStateHandler(this, 1)))
        viewModel.updateErrorMessageResponse.observe(this, ObserverWrapper(22, LoanAgreementStateHandler(this, 0)))
        viewModel.initiateOTPResponse.observe(this, ObserverWrapper(22, LoanAgreementStateHandler(this, 2)))
        viewModel.submitOTPResponse.observe(this, ObserverWrapper(22, LoanAgreementStateHandler(this, 3)))

        binding.viewAgreementButton.setOnClickListener { ActionRunner(10, this).invoke() }
        binding.actionButton.setOnClickListener(LoanAgreementClickListener(this, 0))
        binding.resendButton.setOnClickListener(LoanAgreementClickListener(this, 1))
        binding.verifyButton.setOnClickListener {
            // Trimmed first, so spaces around the OTP do not count toward its length.
            val otp = binding.otpInput.text.toString().trim()
            // Only the length is checked; any other length shows the field error and sends
            // nothing.
            if (otp.length != OTP_LENGTH) {
                binding.otpInput.error = getString(com.torbevex.R.string.enter_signing_otp)
                return@setOnClickListener
            }
            loadingDialog.x()
            // Without a token nothing is sent, and the dialog is hidden again.
            authToken?.let { viewModel.submitOTP(it, SubmitDocumentOTP(otp)) } ?: loadingDialog.q()
        }
    }

    /** Ready for a (new) OTP: the field empty and shown with its verify and resend buttons. */
    fun resetOtpState() {
        // The text and the error are both cleared, so an earlier OTP or error does not carry over
        // to the next one.
        binding.otpInput.text.clear()
        binding.otpInput.error = null
        binding.otpLayout.visibility = View.VISIBLE
    }

    companion object {
        /**
         * The length the verify button requires before the OTP is sent.
         */
        const val OTP_LENGTH = 6
    }
}
