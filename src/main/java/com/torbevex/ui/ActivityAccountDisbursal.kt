package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.DisbursalViewModelAccessor
import app.dispatch.CallbackDispatcher
import com.torbevex.databinding.ActivityAccountDisbursalBinding
import com.torbevex.viewmodel.AccountDisburalViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The workflow's disbursal step: the amount paid out, the account it goes to and the repayment
 * date, from the loan's disbursal details; confirm opens the final disbursal screen, which asks for
 * the payout and follows it until the loan is disbursed.
 */
class ActivityAccountDisbursal : SecureBaseActivity() {
    lateinit var binding: ActivityAccountDisbursalBinding
    lateinit var loadingDialog: c_2
    var authToken: String? = null

    /**
     * Built through DisbursalViewModelAccessor: kind 1 gives the store, kind 0 the factory, kind 2
     * the creation extras.
     */
    val viewModel: AccountDisburalViewModel by ViewModelLazy(
        AccountDisburalViewModel::class,
        { DisbursalViewModelAccessor(this, 1)() as ViewModelStore },
        { DisbursalViewModelAccessor(this, 0)() as ViewModelProvider.Factory },
        { DisbursalViewModelAccessor(this, 2)() as CreationExtras }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountDisbursalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing token is sent as an empty string when the details are asked for.
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this)
        // The details are shown by app.dispatch.CallbackDispatcher kind 8.
        viewModel.loanDisbursalResponse.observe(this) { CallbackDispatcher(8, this)(it) }
        viewModel.getAccountDetails(authToken.orEmpty())
        // Confirm does not wait for the details; it always opens the final screen.
        binding.btConfirm.setOnClickListener {
            startActivity(Intent(this, ActivityFinalDisbursal::class.java).putExtra("loan_status", "process"))
            // Finishing here means back from the final screen does not return to this
            // confirmation.
            finish()
        }
    }
}
