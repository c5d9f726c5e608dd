/*
 * Handles two buttons on the repayment screen, chosen by kind. Kind 0 opens the repayment summary
 * with the loan model as the loan_data extra, or shows a toast when no model is loaded. Any other
 * kind either shows a message dialog saying the closure amount is not yet available, or disables
 * the pay button and asks the view model for the pay-in response using the auth token.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.torbevex.R
import com.torbevex.ui.ActivityRepayment
import com.torbevex.ui.ActivityRepaymentSummary
import com.torbevex.utils.MessageDialogFragment
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.internal.concurrency.b_2

class RepaymentClickListener(
    private val repayment: ActivityRepayment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val loanDataModel = repayment.loanRepaymentModel
                if (loanDataModel != null) {
                    val intent = Intent(repayment, ActivityRepaymentSummary::class.java)
                    intent.putExtra("loan_data", loanDataModel)
                    repayment.startActivity(intent)
                } else {
                    Toast.makeText(repayment, "Loan data not available", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // True only when isEmiDueCreated is exactly false; a null model, null details or
                // null flag make it false and lead to the pay-in branch.
                val isEmiDueCreated = repayment.loanRepaymentModel?.loanDetails?.isEmiDueCreated == false

                if (isEmiDueCreated && repayment.loanRepaymentModel?.loanDetails?.preClosureAmount == null) {
                    // In this branch the pay button is left enabled, while the pay-in branch
                    // disables it before the request.
                    repayment.binding.payButton.isEnabled = true
                    val message = repayment.resources.getString(R.string.try_later)
                    val messageTitle = repayment.resources.getString(R.string.closure_amount)
                    val onRetryClick = b_2(4)
                    val dialog = MessageDialogFragment()
                    // The dialog arguments start at attempt 1 with 4 attempts left, together with
                    // the message and title strings.
                    val bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                    bundle.putString("messageTitle", messageTitle)
                    bundle.putInt("currentAttempt", 1)
                    dialog.arguments = bundle
                    dialog.callback = onRetryClick
                    dialog.show(repayment.supportFragmentManager, "OtpErrorDialog")
                } else {
                    repayment.binding.payButton.isEnabled = false
                    repayment.loadingDialog.x()
                    repayment.getViewModel().getPayInResponse(repayment.authToken)
                }
            }
        }
    }
}
