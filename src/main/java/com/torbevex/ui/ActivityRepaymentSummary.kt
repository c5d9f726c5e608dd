/*
 * Shows the repayment summary of one loan passed in the "loan_data" extra and starts its payment
 * as a UPI intent opened in PhonePe. The pay button shows the loading dialog and asks the view
 * model for a pay-in order. The order arrives through the view model's LiveData in
 * handleCreditGenerationResult, which launches the UPI link through activityResultLauncher. The
 * launcher's callback then either closes the screen or shows an error. Error reports lead through
 * handleErrorResponse to getState, and state responses go to ApiResultHandler. authToken and
 * loadingDialog are set in onCreate and shared by every request and handler.
 */
package com.torbevex.ui

import adapters.PaymentListAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.task.DelayedTask
import com.torbevex.R
import com.torbevex.models.LoanRepaymentModel
import com.torbevex.models.PaymentItem
import com.torbevex.viewmodel.RepaymentSummaryViewModel
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.PayInResponseModel
import com.torbevex.utils.ApiResultHandler
import prefs.AppPreferences
import common.ActivityRepaymentSummaryBinding
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class ActivityRepaymentSummary() : BaseActivity() {
    /**
     * Created lazily by the viewModels delegate and kept across configuration changes, so a
     * response can reach the new activity after a rotation.
     */
    private val viewModel: RepaymentSummaryViewModel by viewModels()
    private lateinit var binding: ActivityRepaymentSummaryBinding
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PaymentListAdapter
    private lateinit var authToken: String
    private lateinit var loadingDialog: c_2
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The delay in milliseconds before showLoading closes the dialog again. The timer starts after
     * the 100 ms show delay, so the dialog closes about 3.1 s after the call.
     */
    private var loadingTimeout = 3000L

    override fun onDestroy() {
        super.onDestroy()
        activityResultLauncher = null
        // loadingDialog is lateinit and is set in onCreate. The dismiss listener is cleared only
        // when the dialog was still showing.
        val dialog = loadingDialog.dialog.value
        if (dialog != null && dialog.isShowing) {
            loadingDialog.q()
            loadingDialog.dialog.value?.setOnDismissListener(null)
        }
        binding.root.postDelayed(DelayedTask(7), 100L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val window = window
        // Set to false, so the status bar icons are drawn light over the edge-to-edge content.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        binding = ActivityRepaymentSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With edge-to-edge on, content draws under the status bar. This listener pads the top of
        // instruction_lay by the status bar height and keeps its other paddings. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.instruction_lay)) { v, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.setPadding(v.paddingLeft, statusBars.top, v.paddingRight, v.paddingBottom)
            insets
        }

        // Falls back to an empty token when none is stored, and every request below then sends
        // that empty value.
        authToken = AppPreferences(this).getString("xcc-auth") ?: ""
        AppPreferences(this).getString("google_advertising_id")

        loadingDialog = c_2(this)

        // Each observer is bound to this activity's lifecycle, so results are delivered only while
        // the activity is started.
        viewModel.getPayInResponse.observe(this, ::handleCreditGenerationResult)
        viewModel.updateCustomerWorkFlowResponse.observe(
            this,
            ::handleUpdateWorkflowResponse
        )
        viewModel.getStateResponse.observe(this, ::handleGetStateResponse)
        viewModel.updateErrorMessageResponse.observe(this, ::handleErrorResponse)

        recyclerView = findViewById(R.id.payment_list_recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val loanData = intent.getParcelableExtra<LoanRepaymentModel>("loan_data")

        loanData?.let { data ->
            val details = data.loanDetails
            binding.emiAmountText.text = "₹${details?.emiDueAmount}"
            binding.accountNumberText.text = details?.loanAccountNumber
            binding.statusText.text = details?.loanTimelineStatus
            binding.tenureText.text = details?.loanTenureInDays
            binding.principalText.text = "₹${details?.principalLoanAmount}"
            binding.emiDueAmountText.text = "₹${details?.emiDueAmount}"
            // Reorders the due date from yyyy-MM-dd to dd-MM-yyyy. A value that does not match the
            // input pattern makes parse throw.
            binding.dueDateText.text = details?.emiDueDate?.let { date ->
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val outputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                outputFormat.format(inputFormat.parse(date)!!)
            }

            binding.interestText.text = "₹${details?.totalInterestAmount}"
            // ACTIVE hides the two overdue rows and tints the button with the primary colour.
            // OVERDUE shows those rows with the charges and tints the button red. Any other status
            // only greys the status text, so visibility and tint stay as the layout defines them.
            if (details?.loanTimelineStatus == "ACTIVE") {
                binding.layout1.visibility = View.GONE
                binding.layout2.visibility = View.GONE
                binding.statusText.background =
                    resources.getDrawable(R.drawable.background_tag_green)

                binding.payButton.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)
            } else if (details?.loanTimelineStatus == "OVERDUE") {
                binding.statusText.background =
                    resources.getDrawable(R.drawable.background_tag_red)
                binding.layout1.visibility = View.VISIBLE
                binding.layout2.visibility = View.VISIBLE
                binding.overdueChargesText.text = "₹${details?.overDueCharges}"
                binding.lateFeesText.text = "₹${details?.lateFees}"
                binding.payButton.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.red)
            } else {
                binding.statusText.setTextColor(getColor(R.color.grey_color))
            }
        }

        // One entry for the upcoming instalment, or an empty list when no due date is known
        val paymentList = listOfNotNull(
            loanData?.loanDetails?.emiDueDate?.let { date ->
                PaymentItem(
                    slno = 1,
                    date = date,
                    amount = "₹${loanData?.loanDetails?.emiDueAmount}",
                    tick = false
                )
            }
        )
        adapter = PaymentListAdapter(paymentList, 0)
        recyclerView.adapter = adapter

        // The loading dialog is shown before the request. handleCreditGenerationResult or the
        // timeout closes it again.
        binding.payButton.setOnClickListener {
            showLoading()
            pay(loanData)
        }

        // Registered in onCreate because the result API requires registration before the activity
        // is started. The callback first closes the loading dialog that was shown before launch.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            dismissLoading()
            // RESULT_OK closes the screen. RESULT_CANCELED shows the "message" extra, or "Payment
            // Cancelled" when there is none. Any other code gets a generic message.
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                val data = result.data
                val message = data?.getStringExtra("message") ?: "Payment Cancelled"
                CMUtils.showTopErrorBar(this, message)
            } else {
                CMUtils.showTopErrorBar(this, "Data read issue. Please try later")
            }
        }
    }

    /**
     * A missing model sends an empty account number. The redirect URL carries the token and
     * isrepayment=1. The catch covers only exceptions thrown while the call is made; request
     * failures arrive later as an ErrorResult.
     */
    private fun pay(loanRepaymentModel: LoanRepaymentModel?) {
        try {
            viewModel.createPayInOrder(
                PayInRequest(
                    loan_account_number = loanRepaymentModel?.loanDetails?.loanAccountNumber
                        ?: "",
                    redirectUrl = "${CMConstants.SHARE_APP_URL}callback?&token=${authToken}&isrepayment=1",
                    repayment_type = 1
                ),
                authToken
            )
        } catch (e: Exception) {
            CMUtils.showDialog(this, "Payment Failed, Please start from Home page")
        }
    }

    private fun handleCreditGenerationResult(result: ApiResponse<PayInResponseModel>) {
        // Closes the dialog shown by the pay button whatever the result is.
        dismissLoading()
        when (result) {
            is SuccessResult -> {
                // The payment can start only when both upiIntent and transactionReferenceId are
                // non-empty.
                if (result.data.responsePayload?.data?.upiIntent.isNullOrEmpty()
                    || result.data.responsePayload?.data?.transactionReferenceId.isNullOrEmpty()
                ) {
                    CMUtils.showTopErrorBar(this, "Somethingto went wrong. Please try later.")
                } else {
                    val intent =
                        CMUtils.checkUpiAvailableInDevice(
                            result.data.responsePayload.data.transactionReferenceId,
                            result.data.responsePayload.data.upiIntent,
                            "in.phonepe.app"
                        )
                    // An empty string becomes "null" here. So both an empty result and the literal
                    // text "null" count as PhonePe not being available.
                    if (intent.ifEmpty { "null" } == "null") {
                        CMUtils.showTopErrorBar(
                            this,
                            "PhonePe not installed. Please install from Playstore."
                        )
                    } else {
                        // The dialog is shown again while the external app is opened. It is closed
                        // by the result callback or by the timeout.
                        showLoading()
                        // The UPI link is opened in the PhonePe app that was checked. CLEAR_TOP and
                        // SINGLE_TOP reuse an existing instance of the target instead of stacking
                        // a new one.
                        activityResultLauncher?.launch(Intent(Intent.ACTION_VIEW, Uri.parse(intent)).setPackage("in.phonepe.app").also {
                            it.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        })
                    }
                }
            }

            is ErrorResult -> {
                // Retry reports the error through updateErrorMessageApi. A successful report then
                // reaches handleErrorResponse, which calls getState.
                CMUtils.showDialog(this, result.message, retry = {
                    viewModel.updateErrorMessageApi(
                        CMConstants.ERROR_INTERNET_CONNECTION,
                        authToken
                    )
                })
            }

            else -> {}
        }
    }

    /**
     * Success hands the state to ApiResultHandler with a callback that calls getState and a delay
     * of 5000. handleGetStateResponse passes 3000 instead.
     */
    private fun handleUpdateWorkflowResponse(result: ApiResponse<CustomerStateResponse>) {
        when (result) {
            is SuccessResult -> {
                // The workflow's next step: its screen, or the state asked again while it waits.
                ApiResultHandler.handleResult(result, authToken, loadingDialog, this, { token, _ -> viewModel.getState(token) }, 5000L)
            }

            is ErrorResult -> {
                CMUtils.showDialog(this, result.message)
                // Any exception from the error report is swallowed after the dialog is already
                // shown.
                try {
                    viewModel.updateErrorMessageApi(
                        CMConstants.ERROR_INTERNET_CONNECTION,
                        authToken
                    )
                } catch (_: Exception) {
                }
            }

            else -> {}
        }
    }

    private fun handleGetStateResponse(result: ApiResponse<CustomerStateResponse>) {
        when (result) {
            is SuccessResult -> {
                // Once finish() has been called, for example after RESULT_OK, a late state
                // response is ignored.
                if (!isFinishing) {
                    ApiResultHandler.handleResult(result, authToken, loadingDialog, this, { token, _ -> viewModel.getState(token) }, 3000L)
                }
            }

            is ErrorResult -> {
                CMUtils.showDialog(this, result.message)
            }

            else -> {}
        }
    }

    /**
     * Only a successful error report moves on to getState. A failed report is dropped without any
     * message.
     */
    private fun handleErrorResponse(result: ApiResponse<CustomerStateResponse>) {
        if (result is SuccessResult) {
            viewModel.getState(authToken)
        }
    }

    /**
     * The outer post shows the dialog after 100 ms, and only while the activity is alive. The
     * inner post then closes it after loadingTimeout. Each call schedules its own close,
     * independent of other calls.
     */
    private fun showLoading() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing && !isDestroyed) loadingDialog.dialog.value?.show()
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    dismissLoading()
                } catch (_: Exception) {
                }
            }, loadingTimeout)
        }, 100)
    }

    private fun dismissLoading() {
        val dialog = loadingDialog.dialog.value
        // A null or hidden dialog, or a finishing activity, makes this a no-op. Otherwise q is
        // called on loadingDialog.
        if (!isFinishing && dialog != null && dialog.isShowing) {
            loadingDialog.q()
        }
    }

    /**
     * Closes the screen. The view argument is not used.
     */
    fun onClickBack(view: View) {
        finish()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
