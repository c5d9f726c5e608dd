/*
 * Receives each result of the repayment dashboard's requests and updates the ActivityRepayment it
 * was made for. The SharedContinuation marker is handled first, then index picks the branch.
 * Results for other indexes go to ApiResultHandler, together with activity.pollIntervalMillis and
 * a callback that fetches the state again with the token it receives. The branches share the
 * activity's loading dialog, pay button, loanRepaymentModel and result launcher.
 * PaymentResultCallback kind 3 takes over after the launch in index 2.
 */
package callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.LoanRepaymentModel
import com.torbevex.models.PayInResponseModel
import com.torbevex.ui.ActivityRepayment
import com.torbevex.ui.CMUtils
import com.torbevex.utils.ApiResultHandler
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The repayment dashboard's answers, by [index]: 1 the loan and its dues, 2 the pay-in order
 * (opens the UPI app that pays it), 3 the workflow update and 4 its state (the next screen), 0 the
 * error report (then the state is asked).
 */
class RepaymentResponseCallback(private val activity: ActivityRepayment, private val index: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (result === SharedContinuation) {
            // The marker skips x() only for index 1 once a loan model is stored, so repeating the
            // loan load over a loan already shown leaves the dialog untouched.
            if (index != 1 || activity.loanRepaymentModel == null) activity.loadingDialog.x()
            return
        }
        when (index) {
            1 -> {
                activity.loadingDialog.q()
                if (result is SuccessResult<*>) show(result.data as LoanRepaymentModel)
                else if (result is ErrorResult) CMUtils.showDialog(activity, result.message)
            }
            2 -> {
                activity.loadingDialog.q()
                activity.binding.payButton.isEnabled = true
                if (result is ErrorResult) {
                    CMUtils.showDialog(activity, result.message) { activity.getViewModel().updateErrorMessage(activity.authToken, "repayment") }
                    return
                }
                val order = ((result as SuccessResult<*>).data as PayInResponseModel).responsePayload?.data
                val link = CMUtils.checkUpiAvailableInDevice(order?.transactionReferenceId.orEmpty(), order?.upiIntent.orEmpty(), "in.phonepe.app")
                // The helper's answer is compared with the text "null", not with a null reference.
                // On that text the error bar shows, and the pay button, enabled above, stays
                // usable.
                if (link == "null") {
                    CMUtils.showTopErrorBar(activity, "PhonePe not installed. Please install from Playstore.")
                    return
                }
                // Disabled before launching so a second tap can't start another payment;
                // PaymentResultCallback kind 3 enables it again when the payment app returns.
                activity.binding.payButton.isEnabled = false
                activity.loadingDialog.x()
                activity.resultLauncher
                    ?.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("in.phonepe.app"))
            }
            0 -> {
                activity.loadingDialog.q()
                // Only a successful error report leads on to a state request; a failed report ends
                // here.
                if (result is SuccessResult<*>) activity.getViewModel().getState(activity.authToken)
            }
            else -> ApiResultHandler.handleResult(result as app.network.ApiResponse<*>, activity.authToken, activity.loadingDialog,
                activity, { token, _ -> activity.getViewModel().getState(token) }, activity.pollIntervalMillis)
        }
    }

    /** The loan and what is due on it; a loan with nothing due leaves nothing to pay. */
    private fun show(model: LoanRepaymentModel) {
        // Stored first, so later marker results for index 1 skip x().
        activity.loanRepaymentModel = model
        val details = model.loanDetails
        val binding = activity.binding
        binding.loanAccountText.text = activity.getString(R.string.loan_account, details?.loanAccountNumber ?: "-")
        binding.loanStatusText.text = details?.loanTimelineStatus
        binding.loanAmountText.text = activity.getString(R.string.loan_amount, "₹${details?.principalLoanAmount}")
        // A missing due amount shows as "₹0.0" and, further down, hides the buttons.
        binding.dueAmountText.text = activity.getString(R.string.amount_due, "₹${details?.emiDueAmount ?: 0.0}")
        binding.dueDateText.text = details?.emiDueDate?.let {
            // Year-month-day text becomes day-month-year. Text in another shape throws
            // ParseException, and a null date clears the field.
            activity.getString(R.string.due_on, SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                .format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it)!!))
        }
        // Strictly above zero: a due of 0.0, or a null amount, hides both the primary button and
        // the action text.
        val due = (details?.emiDueAmount ?: 0.0) > 0
        binding.primaryButton.visibility = if (due) View.VISIBLE else View.GONE
        binding.actionText.visibility = if (due) View.VISIBLE else View.GONE
    }
}
