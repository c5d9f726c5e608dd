/*
 * Reads the offer's limits from the intent's ApiResultHandler.DATA extra as KYCData. It sizes two
 * seek bars in steps above the offer's minimums, so each progress value maps back to an amount and
 * a tenure through buildLoanSummaryRequest. showChoice repaints the texts on every move, and
 * Continue passes the same pair to ActivityLoanSummary. The document buttons' answers arrive on
 * the view model's kfaResponse and sanctionLetterResponse. A success is handled on the IO
 * dispatcher, while documentAnswered re-enables the button and reports errors on the main thread.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.callbacks.LoanSelecterClickListener
import app.callbacks.SelecterSanctionLetterPdfLauncher
import app.callbacks.kfaDownloadCoroutine
import app.network.ErrorResult
import app.network.SuccessResult
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.torbevex.R
import com.torbevex.databinding.ActivityLoanSelecterBinding
import com.torbevex.models.KYCData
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
 * The loan offer (the workflow's loan-offer step; its limits come in the state's data): the
 * customer picks an amount and a tenure within it, may read the key fact statement and the
 * sanction letter of that choice, and goes on to the summary (ActivityLoanSummary).
 */
class ActivityLoanSelecter : SecureBaseActivity() {
    lateinit var binding: ActivityLoanSelecterBinding
    lateinit var loadingDialog: c_2
    val viewModel: LoanSummaryViewModel by viewModels()

    /** The session token (xcc-auth) that the document calls carry. */
    var authToken: String? = null

    /** Whether the card shows its details (the documents) rather than its short summary. */
    var isDetailsVisible = false

    /**
     * Parsed once in onCreate. While it or its maximums are null, every choice is null and the
     * screen keeps the layout's own texts.
     */
    private var offer: KYCData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoanSelecterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = c_2(this)
        authToken = AppPreferences(this).getString("xcc-auth")
        offer = intent.getStringExtra(ApiResultHandler.DATA)?.let { Gson().fromJson(it, KYCData::class.java) }

        // A local copy lets the null checks below smart-cast, which the mutable property does not
        // allow.
        val offer = offer
        if (offer?.maxLoanAmount != null && offer.maxTenureInDays != null) {
            binding.offerLimit.text = getString(R.string.offer_limit, rupees(offer.maxLoanAmount))
            // The bar counts 500-rupee steps above the minimum. For example, min 5000 and max
            // 50000 give (50000 − 5000) / 500 = 90. toInt truncates, so with max 50200 the bar
            // also tops out at 90, and the largest choice is 50000.
            binding.amountSeek.max = ((offer.maxLoanAmount - minAmount()) / AMOUNT_STEP).toInt()
            // Both bars start at the top of the offer.
            binding.amountSeek.progress = binding.amountSeek.max
            // One step per day. For example, min 7 and max 30 days give a bar maximum of 23.
            binding.tenureSeek.max = offer.maxTenureInDays - minDays()
            binding.tenureSeek.progress = binding.tenureSeek.max
        }
        val onChange = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = showChoice()
            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
        }
        binding.amountSeek.setOnSeekBarChangeListener(onChange)
        binding.tenureSeek.setOnSeekBarChangeListener(onChange)
        // Needed because progress was set before the listener was attached, so no callback has
        // painted the texts yet.
        showChoice()

        binding.expandIcon.setOnClickListener(LoanSelecterClickListener(this, 0))
        binding.kfsButton.setOnClickListener(LoanSelecterClickListener(this, 1))
        binding.sanctionLetterButton.setOnClickListener(LoanSelecterClickListener(this, 2))
        binding.continueButton.setOnClickListener {
            // Does nothing while no offer is known.
            val request = buildLoanSummaryRequest() ?: return@setOnClickListener
            startActivity(
                Intent(this, ActivityLoanSummary::class.java)
                    .putExtra(ActivityLoanSummary.LOAN_AMOUNT, request.loanAmount)
                    .putExtra(ActivityLoanSummary.TENURE_IN_DAYS, request.tenureInDays)
            )
        }

        // Results that are neither success nor error reach documentAnswered and are ignored there.
        // A success starts the file work on IO while the button is re-enabled at once.
        viewModel.kfaResponse.observe(this) { result ->
            if (result is SuccessResult<*>) lifecycleScope.launch(Dispatchers.IO) { kfaDownloadCoroutine(result, this@ActivityLoanSelecter) }
            documentAnswered(result, binding.kfsButton)
        }
        viewModel.sanctionLetterResponse.observe(this) { result ->
            if (result is SuccessResult<*>) lifecycleScope.launch(Dispatchers.IO) { openSanctionLetter(result) }
            documentAnswered(result, binding.sanctionLetterButton)
        }
    }

    /** The chosen loan; null while no offer is known. */
    fun buildLoanSummaryRequest(): LoanSummaryRequest? {
        // Checks the property rather than a copy, so offer is read through safe calls each time.
        if (offer?.maxLoanAmount == null || offer?.maxTenureInDays == null) return null
        // Maps progress back to values. For example, with min 5000, amount progress 10 gives 5000
        // + 10 × 500 = 10000. With min 7, tenure progress 5 gives 12 days.
        return LoanSummaryRequest(minAmount() + binding.amountSeek.progress * AMOUNT_STEP, minDays() + binding.tenureSeek.progress)
    }

    private fun showChoice() {
        val request = buildLoanSummaryRequest() ?: return
        binding.amountValue.text = rupees(request.loanAmount)
        binding.tenureValue.text = getString(R.string.offer_tenure, request.tenureInDays)
        binding.summaryText.text = getString(R.string.offer_summary, rupees(request.loanAmount), request.tenureInDays)
        // The details text repeats the summary, so either face of the card shows the current
        // choice.
        binding.detailsText.text = binding.summaryText.text
    }

    private fun documentAnswered(result: Any?, button: android.view.View) {
        if (result !is SuccessResult<*> && result !is ErrorResult) return
        loadingDialog.q()
        button.isEnabled = true
        // Falls back to "Error" when the result carries no message.
        if (result is ErrorResult) Snackbar.make(binding.root, result.message ?: "Error", Snackbar.LENGTH_LONG).show()
    }

    private suspend fun openSanctionLetter(result: SuccessResult<*>) {
        try {
            // Runs on the IO dispatcher. A null content, data of another type or bad Base64 throws
            // here and ends in the catch below.
            val pdf = Base64.decode((result.data as LoanDocumentResponse).content, Base64.DEFAULT)
            // The timestamped name gives each opened letter its own file in the app cache.
            val file = File(cacheDir, "loan_sanction_${System.currentTimeMillis()}.pdf")
            file.writeBytes(pdf)
            // Hands the written file to SelecterSanctionLetterPdfLauncher on the main thread.
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main, SelecterSanctionLetterPdfLauncher(this, file, null) as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            // Failures are only printed. The button was already re-enabled by documentAnswered.
            e.printStackTrace()
        }
    }

    /**
     * Lowest amount: the offer's minimum, or one step (500) when it has none.
     */
    private fun minAmount() = offer?.minLoanAmount ?: AMOUNT_STEP
    /**
     * Lowest tenure: the offer's minimum, or 1 day when it has none.
     */
    private fun minDays() = offer?.minTenureInDays ?: 1

    /**
     * Rupee sign plus the amount with no decimals and the default locale's grouping. For example,
     * 50000.0 gives ₹50,000 under an English locale, and 1234.5 rounds to ₹1,235.
     */
    private fun rupees(amount: Double) = "\u20b9" + String.format("%,.0f", amount)

    companion object {
        // The amount moves in steps of this many rupees, and the amount seek bar counts these
        // steps.
        const val AMOUNT_STEP = 500.0
    }
}
