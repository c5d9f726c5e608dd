/*
 * Shows the loan passed in as amount and tenure extras and lets the customer open its key fact
 * statement and sanction letter and accept the offer. onCreate reads the token from preferences
 * under "xcc-auth", binds the three buttons and observes four answers from the view model. Each
 * document answer goes through document, which writes the Base64 content to a cache file on the IO
 * dispatcher and hands it to a launcher. The accept and state answers share one observer that
 * passes them to ApiResultHandler with a getState retry and a 3000 ms delay.
 */
package com.torbevex.ui

import android.os.Bundle
import android.util.Base64
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.callbacks.LoanSummaryActionClickListener
import app.callbacks.SummaryKeyFactPdfLauncher
import app.callbacks.SummarySanctionLetterPdfLauncher
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SuccessResult
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import com.torbevex.databinding.ActivityLoanSummaryBinding
import com.torbevex.models.LoanDocumentResponse
import com.torbevex.models.LoanSummaryRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.LoanSummaryViewModel
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.AppPreferences
import java.io.File

/**
 * The summary of the loan chosen on the offer screen (its amount and tenure come as extras): its
 * key fact statement and sanction letter to read, and its acceptance, after which the workflow
 * names the next screen (the loan agreement).
 */
class ActivityLoanSummary : SecureBaseActivity() {
    lateinit var binding: ActivityLoanSummaryBinding
    lateinit var loadingDialog: c_2

    @JvmField
    var authToken: String? = null

    /**
     * Built lazily; onCreate reads value once, so every observer and click below uses that one
     * instance.
     */
    @JvmField
    val viewModelDelegate: Lazy<LoanSummaryViewModel> = viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoanSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = c_2(this)
        // Read before any listener is set, so the accept click and the state retry both see the
        // stored token.
        authToken = AppPreferences(this).getString("xcc-auth")
        val viewModel = viewModelDelegate.value

        getLoanSummaryRequest()?.let {
            // The amount is grouped with no decimals in the default locale, so 125000.0 with 30
            // days passes "₹125,000" and 30 to offer_summary.
            binding.loanSummary.text = getString(R.string.offer_summary, "\u20b9" + String.format("%,.0f", it.loanAmount), it.tenureInDays)
        }
        binding.kfsButton.setOnClickListener(LoanSummaryActionClickListener(this, 0))
        binding.sanctionLetterButton.setOnClickListener(LoanSummaryActionClickListener(this, 1))
        binding.acceptButton.setOnClickListener {
            // The extras are read again at click time, so if either is missing or not positive,
            // the click does nothing.
            val request = getLoanSummaryRequest() ?: return@setOnClickListener
            authToken?.let { viewModel.acceptLoanOffer(it, request) }
        }

        viewModel.kfaResponse.observe(this) { result ->
            document(result) { SummaryKeyFactPdfLauncher(this, it, null) }
        }
        viewModel.sanctionLetterResponse.observe(this) { result ->
            document(result) { SummarySanctionLetterPdfLauncher(this, it, null) }
        }
        // One lambda serves both the accept answer and each later state answer; a value that is
        // not an ApiResponse is ignored.
        val onState = { result: Any? ->
            if (result is ApiResponse<*>) ApiResultHandler.handleResult(
                result, authToken, loadingDialog, this, { token, _ -> viewModel.getState(token) }, 3000L
            )
        }
        viewModel.acceptOfferResponse.observe(this, onState)
        viewModel.getStateResponse.observe(this, onState)
    }

    /** The loan chosen on the offer screen; null when it is missing. */
    fun getLoanSummaryRequest(): LoanSummaryRequest? {
        val amount = intent.getDoubleExtra(LOAN_AMOUNT, 0.0)
        val days = intent.getIntExtra(TENURE_IN_DAYS, 0)
        // Both extras must be positive, because a missing extra reads as 0; amount 50000.0 with
        // tenure 0 gives null.
        return if (amount > 0 && days > 0) LoanSummaryRequest(amount, days) else null
    }

    /** A document's answer: the PDF decoded into the cache and opened by [launcher], or its error. */
    private fun document(result: Any?, launcher: (File) -> Any) {
        // An error shows its message, or "Error" when it has none; a success is written and
        // launched off the main thread; any other value takes the last branch.
        when (result) {
            is ErrorResult -> {
                loadingDialog.q()
                Snackbar.make(binding.root, result.message ?: "Error", Snackbar.LENGTH_LONG).show()
            }
            is SuccessResult<*> -> {
                loadingDialog.q()
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // The timestamp in the name gives each download its own file, unless two
                        // fall in the same millisecond.
                        val file = File(cacheDir, "loan_summary_${System.currentTimeMillis()}.pdf")
                        // A data value that is not a LoanDocumentResponse, or content that is not
                        // valid Base64, throws into the catch below.
                        file.writeBytes(Base64.decode((result.data as LoanDocumentResponse).content, Base64.DEFAULT))
                        @Suppress("UNCHECKED_CAST")
                        withContext(Dispatchers.Main, launcher(file) as suspend CoroutineScope.() -> Unit)
                    } catch (e: Exception) {
                        // Failures are only printed; the customer sees no message.
                        e.printStackTrace()
                    }
                }
            }
            else -> loadingDialog.x()
        }
    }

    /**
     * The extra keys that the intent opening this screen must use for getLoanSummaryRequest to
     * find the loan.
     */
    companion object {
        const val LOAN_AMOUNT = "loan_amount"
        const val TENURE_IN_DAYS = "tenure_in_days"
    }
}
