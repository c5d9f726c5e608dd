/*
 * Shows a failed repayment on the shared payment result layout. It shows a fixed title, then the
 * "message" extra or, when that extra is absent, a cancelled text, and a try-again button whose
 * click goes to ActionClickListener with code 12.
 */
package com.torbevex.ui

import android.os.Bundle
import app.listeners.ActionClickListener
import com.torbevex.R
import com.torbevex.databinding.PaymentResultBinding

/** The repayment that was not paid: the payment app's message, and back to the dashboard. */
class ActivityPaymentFailure : SecureBaseActivity() {
    lateinit var binding: PaymentResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PaymentResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.txtPaymentTitle.setText(R.string.payment_failed)
        binding.txtPaymentMessage.text = intent.getStringExtra("message") ?: getString(R.string.payment_cancelled)
        binding.btnBackPayment.setText(R.string.try_again)
        binding.btnBackPayment.setOnClickListener(ActionClickListener(12, this))
    }
}
