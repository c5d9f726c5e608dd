/*
 * Shows a successful repayment on the shared result layout, and its button asks the view model to
 * update the customer workflow. The update answer and every state answer go through one observer,
 * which re-enables the button and hands the answer to ApiResultHandler. The retry callback it
 * passes asks getState and doubles delayTime.
 */
package com.torbevex.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.PaymentSuccessViewModelProvider
import app.network.ApiResponse
import com.torbevex.R
import com.torbevex.databinding.PaymentResultBinding
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.PaymentSuccessViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The paid repayment: its message, and the button that continues the workflow (the next screen
 * from its state; while it is processing, asked again with a growing delay).
 */
class ActivityPaymentSuccess : SecureBaseActivity() {
    lateinit var binding: PaymentResultBinding
    lateinit var loadingDialog: c_2
    var authToken: String? = null
    /**
     * Starts at 3000 ms and doubles after each retry: 6000, 12000, 24000, 48000, then it stays at
     * the 60000 cap.
     */
    var delayTime = 3000L
    val viewModel by ViewModelLazy(PaymentSuccessViewModel::class, { PaymentSuccessViewModelProvider(this, 1)() as ViewModelStore },
        { PaymentSuccessViewModelProvider(this, 0)() as ViewModelProvider.Factory }, { PaymentSuccessViewModelProvider(this, 2)() as CreationExtras })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PaymentResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this)
        binding.txtPaymentTitle.setText(R.string.payment_success)
        binding.txtPaymentMessage.setText(R.string.payment_success_message)
        binding.btnBackPayment.setText(R.string.continue_text)
        val next = { result: Any? ->
            binding.btnBackPayment.isEnabled = true
            ApiResultHandler.handleResult(result as ApiResponse<*>, authToken, loadingDialog, this, { token, _ ->
                viewModel.getState(token)
                // Because delayTime is read when the observer runs, each answer is handled with
                // the delay that earlier retries reached, not the starting 3000.
                delayTime = minOf(delayTime * 2, 60000L)
            }, delayTime)
        }
        viewModel.updateCustomerWorkFlowResponse.observe(this, next)
        viewModel.getStateResponse.observe(this, next)
        binding.btnBackPayment.setOnClickListener {
            // The button stays disabled until an answer arrives, so a second tap cannot send a
            // second update.
            binding.btnBackPayment.isEnabled = false
            viewModel.updateCustomerWorkFlow(authToken)
        }
    }
}
