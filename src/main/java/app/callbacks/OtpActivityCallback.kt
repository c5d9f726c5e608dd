/*
 * Reacts to API responses on the OTP screen, with the constructor's branch number fixing which
 * response an instance handles. Branch 0 takes the login response: it copies the xcc-auth and
 * customerid headers into the activity and preferences, then asks the view model for the customer
 * state. Branches 1 to 3 send customer-state results through ApiResultHandler, using the
 * customerId that branch 0 stored on the activity as the token. Any higher branch handles a resend
 * response. Every branch casts its argument to ApiResponse, so any other argument type throws
 * ClassCastException.
 */
package app.callbacks

import app.background.tasks.ActionRunner
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import prefs.AppPreferences
import com.torbevex.R
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.OTPActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.utils.MessageDialogFragment
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.internal.concurrency.b_2

/**
 * branch is read on every invoke and is never checked, so any value above 3 takes the resend
 * handling.
 */
class OtpActivityCallback(private val activity: OTPActivity, private val branch: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (branch) {
            0 ->  {
                when (val result = p1 as ApiResponse<*>) {
                    is SuccessResult -> {
                        // customerId is overwritten even when the header is absent, so a missing
                        // header leaves it null rather than keeping an older value.
                        activity.customerId = result.headers?.get("xcc-auth")
                        val userId = result.headers?.get("customerid")
                        // The user id is saved and sent to analytics regardless of the auth
                        // header, so it can be stored while customerId is still empty.
                        if (userId != null) {
                            ApiResultHandler.analytics?.setUserId(userId)
                            AppPreferences(activity).saveString("userId", userId)
                        }
                        // Null and empty are treated alike: neither is written to preferences or
                        // sets user_logged_in; only a diagnostics event is logged.
                        if (activity.customerId.isNullOrEmpty()) {
                            val featureName = activity.getString(R.string.error)
                            val featureDescription = activity.getString(R.string.customer_id_cannot_empty)
                            DiagnosticsUtils.logEvent(featureName, featureDescription)
                        } else {
                            AppPreferences(activity).apply {
                                saveString("xcc-auth", activity.customerId)
                                saveBoolean("user_logged_in", true)
                                saveString("customer_mobile_number", activity.mobileNumber)
                            }
                        }
                        // Runs after either path above, so the state request is made even when
                        // customerId is null or empty.
                        activity.viewModel.getState(activity.customerId)
                    }

                    is ErrorResult -> {
                        activity.loadingDialog.q()
                        val errorMessage = result.message
                        val title = activity.resources.getString(R.string.authentication_error)
                        // The dialog always opens with attemptsLeft 4 and currentAttempt 1; only
                        // the message text comes from the response.
                        val callback = ActionRunner(11, activity)
                        val dialog = MessageDialogFragment().apply {
                            arguments = bundleOf("attemptsLeft" to 4, "message" to errorMessage).apply {
                                putString("messageTitle", title)
                                putInt("currentAttempt", 1)
                            }
                            this.callback = callback
                        }
                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                    }

                    is SharedContinuation -> {
                        activity.binding.actionButton.isEnabled = false
                        activity.loadingDialog.x()
                    }
                }
            }

            1 ->  {
                val result = p1 as ApiResponse<*>
                if (result is SuccessResult) {
                    // A null at response, data, module or timeout falls back to 3000. A
                    // SuccessResult whose data is not a CustomerStateResponse throws on the cast.
                    val fetchedTimeout = (result.data as CustomerStateResponse).response?.data?.module?.timeout
                        ?: 3000L
                    // Stored before handleResult, so actionTimeoutOverride below already carries
                    // the new value. A non-success result keeps the previous interval.
                    activity.resendIntervalMillis = fetchedTimeout
                }
                val model = activity.viewModel
                // The onSuccessData lambda passes only its token argument on to getState; the
                // timeout argument is not used.
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.customerId,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = { token, timeout ->
                        model.getState(token)
                    },
                    actionTimeoutOverride = activity.resendIntervalMillis
                )
            }

            2 -> {
                // Same steps as branch 1: refresh resendIntervalMillis from a successful state
                // response, then hand the result to ApiResultHandler.
                val result = p1 as ApiResponse<*>
                if (result is SuccessResult) {
                    val fetchedTimeout = (result.data as CustomerStateResponse).response?.data?.module?.timeout
                        ?: 3000L
                    activity.resendIntervalMillis = fetchedTimeout
                }
                val model = activity.viewModel
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.customerId,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = { token, timeout ->
                        model.getState(token)
                    },
                    actionTimeoutOverride = activity.resendIntervalMillis
                )
            }

            3 -> {
                // Unlike branches 1 and 2, this branch does not refresh resendIntervalMillis, so
                // handleResult gets whatever interval was stored last.
                val result = p1 as ApiResponse<*>
                val model = activity.viewModel
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.customerId,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = { token, timeout ->
                        model.getState(token)
                    },
                    actionTimeoutOverride = activity.resendIntervalMillis
                )
            }

            else -> { // resend OTP
                when (val result = p1 as ApiResponse<*>) {
                    is SuccessResult -> {
                        activity.loadingDialog.q()
                        activity.showMessage("OTP ReSent!")
                    }

                    is ErrorResult -> {
                        activity.loadingDialog.q()
                        val errorMessage = result.message
                        val title = activity.resources.getString(R.string.authentication_error)
                        // Builds the same dialog as the branch 0 error path; only the attached
                        // callback object differs.
                        val callback = b_2(9)
                        val dialog = MessageDialogFragment().apply {
                            arguments = bundleOf("attemptsLeft" to 4, "message" to errorMessage).apply {
                                putString("messageTitle", title)
                                putInt("currentAttempt", 1)
                            }
                            this.callback = callback
                        }
                        dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                    }

                    is SharedContinuation -> activity.loadingDialog.x()
                }
            }
        }
    }
}
