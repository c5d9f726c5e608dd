/*
 * Routes results delivered to LoanAggrementActivity, with the handling picked by the action code
 * fixed at construction. Codes 0, 1 and 3 pass an ApiResponse to ApiResultHandler.handleResult
 * along with the activity's token, loading dialog and a CustomerStateLambda for success. Codes 1
 * and 3 first refresh activity.timeout from the response, so the handler receives the new value.
 * Code 2 handles OTP results from a ResultWrapper, and any other code handles a document result by
 * starting loanDocumentDownloadCoroutine on the IO dispatcher.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torbevex.R
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.LoanAggrementActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.MessageDialogFragment
import com.torbevex.utils.ResultWrapper
import handlers.CustomerStateLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult

class LoanAgreementStateHandler(private val activity: LoanAggrementActivity,
                                private val action: Int) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // Code 0 passes activity.timeout as it stands, without reading a timeout from the
                // response.
                val res = value as ApiResponse<*>

                ApiResultHandler.handleResult(
                    result = res,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = CustomerStateLambda(23, activity.viewModel, activity),
                    actionTimeoutOverride = activity.timeout
                )
            }

            1 -> {
                val customerRes = value as ApiResponse<*>

                // Only a success updates the timeout. The handler is still called for every other
                // result, with the timeout left unchanged.
                if (customerRes is SuccessResult<*>) {
                    val successData = customerRes.data as CustomerStateResponse
                    // A null anywhere along the response, data, module, timeout chain falls back
                    // to 3000L. So a success that lacks the module still replaces a previously
                    // stored timeout.
                    activity.timeout = successData.response
                        ?.data
                        ?.module
                        ?.timeout ?: 3000L
                }


                ApiResultHandler.handleResult(
                    result = customerRes,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = CustomerStateLambda(23, activity.viewModel, activity),
                    actionTimeoutOverride = activity.timeout
                )
            }

            2 -> {
                // A null from getContentIfNotHandled leaves this branch doing nothing.
                val result = (value as ResultWrapper<*>).getContentIfNotHandled()

                result?.let { apiRes ->
                    when (apiRes) {
                        is ErrorResult -> {
                            activity.loadingDialog.q()
                            // A null message falls back to the literal Unknown Error, so the
                            // dialog still has text to show.
                            val errorMessage = apiRes.message ?: "Unknown Error"   // Get message from ErrorResult

                            // Show error dialog
                            val title = activity.resources.getString(
                                R.string.otp_error_title
                            )

                            val dialog = MessageDialogFragment.Companion.newInstance(
                                attemptsLeft = 4, currentAttempt = 1,
                                message = errorMessage, messageTitle = title,
                                onRetryClick = {}
                            )
                            // The tag OtpErrorDialog identifies this dialog within the activity's
                            // fragment manager.
                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")

                        }


                        is SuccessResult<*> -> {
                            val successData = apiRes.data as CustomerStateResponse
                            val responseCode = successData.responseCode
                            // loadingDialog.q() runs for every success, whatever the response
                            // code. Only a code of exactly 0 goes on to reset the OTP state.
                            activity.loadingDialog.q()

                            if (responseCode != null && responseCode == 0) {

                                activity.resetOtpState()

                                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                                activity.binding.actionButton.visibility = View.INVISIBLE
                            }
                        }

                        is SharedContinuation -> {
                        }
                    }
                }
            }

            3 -> {
                val loanAgmRes = value as ApiResponse<*>

                if (loanAgmRes is SuccessResult<*>) {
                    val successData = loanAgmRes.data as CustomerStateResponse
                    activity.timeout = successData.response
                        ?.data
                        ?.module
                        ?.timeout ?: 3000L
                }

                ApiResultHandler.handleResult(
                    result = loanAgmRes,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = CustomerStateLambda(23, activity.viewModel, activity),
                    actionTimeoutOverride = activity.timeout
                )
            }

            else -> {
                // Any action code other than 0 to 3 treats the value as a wrapped document result.
                val result = (value as ResultWrapper<*>).getContentIfNotHandled()
                result?.let { apiRes ->
                    when (apiRes) {
                        is ErrorResult -> {
                            activity.loadingDialog.q()
                            Toast.makeText(
                                activity,
                                apiRes.message ?: "Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        is SuccessResult<*> -> {
                            activity.loadingDialog.q()
                            // Decoding and file writing run on the IO dispatcher. The job is tied
                            // to the activity's lifecycleScope, so it is cancelled if the activity
                            // is destroyed.
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                loanDocumentDownloadCoroutine(apiRes, activity)
                            }
                        }

                        is SharedContinuation -> {
                        }
                    }
                }
            }
        }
    }
}
