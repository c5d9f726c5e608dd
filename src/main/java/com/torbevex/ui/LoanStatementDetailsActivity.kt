/*
 * Loads one loan's details and routes the answer through ObserverFunctionAdapter into
 * CallbackDispatcher. The observer is attached before getLoanDetails is called. The request is
 * sent on every onCreate, including after a configuration change, because no saved-state check
 * guards it.
 */
package com.torbevex.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import app.callbacks.ObserverFunctionAdapter
import app.dispatch.CallbackDispatcher
import com.torbevex.R
import com.torbevex.databinding.LoanStatementDetailsBinding
import com.torbevex.viewmodel.LoanStatementDetailsViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * One loan of the statements ("statement_item", its account number): its figures, dates and
 * documents from the backend (CallbackDispatcher kind 10); the full-repayment card opens the
 * contact-us page ("contact_us_url").
 */
class LoanStatementDetailsActivity : SecureBaseActivity() {
    lateinit var binding: LoanStatementDetailsBinding
    lateinit var loadingDialog: c_2
    /**
     * Null when the launching intent has no "contact_us_url" extra.
     */
    var contactUsUrl: String? = null
    /**
     * Built from the activity's own store, factory and extras, so the factory is BaseActivity's,
     * which builds graph view models with their constructor arguments.
     */
    val viewModel by ViewModelLazy(LoanStatementDetailsViewModel::class, { viewModelStore },
        { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoanStatementDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        contactUsUrl = intent.getStringExtra("contact_us_url")
        loadingDialog = c_2(this)
        binding.root.findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        viewModel.loanDetailsResponse.observe(this, ObserverFunctionAdapter(CallbackDispatcher(10, this)))
        // Both the token and "statement_item" may be null here; they are passed on as they are.
        viewModel.getLoanDetails(AppPreferences(this).getString("xcc-auth"), intent.getStringExtra("statement_item"))
    }
}
