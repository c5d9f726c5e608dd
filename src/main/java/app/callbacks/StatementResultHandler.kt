/*
 * Handles two statement-screen callbacks, chosen by kind. Kind 0 receives a LoanContent and opens
 * LoanStatementDetailsActivity with its loan account number and the activity's contact-us URL. Any
 * other kind receives a paged loan-history ApiResponse. On success or error it clears isLoading
 * and removes the adapter's loading footer row. Success then appends the page's loans and updates
 * isLastPage, while error shows a message dialog.
 */
package app.callbacks

import android.content.Intent
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.models.LoanContent
import com.torbevex.models.LoanHistoryResponse
import com.torbevex.ui.LoanStatementDetailsActivity
import com.torbevex.ui.StatementActivity
import com.torbevex.utils.MessageDialogFragment
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.internal.concurrency.b_2

internal class StatementResultHandler(
  private val activity: StatementActivity,
  private val kind: Int
) : Function1<Any?, Any?> {

  override fun invoke(result: Any?): Any? {
    when (kind) {
      0 -> {
        val r = result as LoanContent

        // The statement_item extra carries only the account number string, not the whole item.
        val intent = Intent(
          activity, LoanStatementDetailsActivity::class.java
        ).apply {
          putExtra(
            "statement_item",
            r.loanAccountNumber
          )
          putExtra(
            "contact_us_url",
            activity.contactUsUrl
          )
        }
        activity.startActivity(intent)
      }

      else -> {
        val result = result as ApiResponse<*>
        when (result) {
          is SharedContinuation -> {
            // A SharedContinuation result leaves isLoading, the footer and the list unchanged.
            activity.loadingDialog.x()
          }

          is SuccessResult -> {
            activity.loadingDialog.q()

            activity.isLoading = false

            // the loading footer row sits right after the last item
            val adapter = activity.adapter
            // The footer is removed before the new page is appended, so position items.size still
            // points at it. For example, with 10 items the footer at 10 is removed, then new rows
            // insert from 10. With an empty list no removal is notified, and the flag stays set.
            if (adapter.hasLoadingFooter && !adapter.items.isEmpty()) {
              adapter.hasLoadingFooter = false
              val index = adapter.items.size
              adapter.notifyItemRemoved(index)
            }

            val response = (result.data as LoanHistoryResponse).response
            val loanContent = response?.content
              ?.map {
                LoanContent(
                  principalLoanAmount = it.principalLoanAmount,
                  disbursalDate = "${it.disbursalDate}",
                  loanAccountNumber = "${it.loanAccountNumber}",
                  loanStatus = "${it.loanStatus}"
                )
              } ?: emptyList()

            if (loanContent.isNotEmpty()) {
              val listAdapter = activity.adapter
              // For example, 10 existing items plus 5 loaded ones gives
              // notifyItemRangeInserted(10, 5).
              val previousInsertPos = listAdapter.items.size
              listAdapter.items.addAll(loanContent)
              val insertedItemsCount = loanContent.size
              listAdapter.notifyItemRangeInserted(previousInsertPos, insertedItemsCount)
            }

            // isLastPage is true only when the response marks the last page; a null response sets
            // it to false.
            activity.isLastPage =
              if (response != null)
                response.isLast == true
              else false

          }

          is ErrorResult -> {
            activity.loadingDialog.q()
            activity.isLoading = false

            val adapter = activity.adapter
            if (adapter.hasLoadingFooter && !adapter.items.isEmpty()) {
              adapter.hasLoadingFooter = false
              val index = adapter.items.size
              adapter.notifyItemRemoved(index)
            }

            // The dialog arguments fix attemptsLeft at 4 and currentAttempt at 1, and the dialog
            // uses the tag OtpErrorDialog, matching the CKYC OTP error path.
            val msg = result.message
            val title = activity.resources.getString(2131952181)
            val callback = b_2(11)
            val dialog = MessageDialogFragment().apply {
              val bundle = bundleOf("attemptsLeft" to 4, "message" to msg)
              bundle.putString("messageTitle", title)
              bundle.putInt("currentAttempt", 1)
              arguments = bundle
              this.callback = callback
            }
            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
          }
        }
      }
    }
    return Unit
  }
}
