/*
 * Routes results delivered to the CKYC activity by kind. Kind 1, and any kind other than 0, 1 or
 * 2, first copy the module timeout from a successful customer-state response into the activity's
 * poll interval. Kind 0 skips that step. All three then pass the response, auth token, loading
 * dialog and poll interval to ApiResultHandler.handleResult. Kind 2 takes an OTP result from a
 * ResultWrapper and then either updates the form or shows an error dialog.
 */
package app.callbacks

import android.view.View
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.GetCKYCOTPResponse
import com.torbevex.ui.ActivityCKYC
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.MessageDialogFragment
import com.torbevex.utils.ResultWrapper
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.internal.concurrency.b_2
import io.sentry.internal.debugmeta.c_2

internal class CkycResultHandler(
  private val activity: ActivityCKYC,
  private val kind: Int
) : Function1<Any?, Any?> {

  /**
   * Each branch casts result without a check, so a value of the wrong type for the kind throws
   * ClassCastException. Whenever the method completes it returns Unit.
   */
  override fun invoke(result: Any?): Any? {
    when (kind) {
      0 -> {
        val r = result as ApiResponse<*>

        ApiResultHandler.handleResult(
          r,
          activity.authToken,
          activity.loadingDialog,
          activity,
          c_2(activity.viewModel, activity, 20, false),
          activity.pollIntervalMillis
        )
      }

      1 -> {
        val result = result as ApiResponse<*>

        if (result is SuccessResult) {
          val response = result.data as CustomerStateResponse

          // For example, a timeout of 5000 sets the interval to 5000, and a null response, data,
          // module or timeout sets 3000. The interval is assigned before handleResult, so that
          // call receives the updated value.
          activity.pollIntervalMillis =
            (response.response?.data?.module?.timeout
              ?: 3000L)
        }

        val token = activity.authToken
        val dialog = activity.loadingDialog
        val viewModel = activity.viewModel

        ApiResultHandler.handleResult(
          result,
          token,
          dialog,
          activity,
          c_2(viewModel, activity, 20, false),
          activity.pollIntervalMillis
        )
      }

      2 -> {
        val wrapper = result as ResultWrapper<*>
        // When this content is null, nothing below runs: no message, dialog or button change.
        val r = wrapper.getContentIfNotHandled() as ApiResponse<*>?

        if (r != null) {
          when (r) {
            is SuccessResult -> {
              val otpResp = r.data as GetCKYCOTPResponse
              val success = otpResp.success
              activity.loadingDialog.q()

              when (success) {
                true -> {
                  // On success the form is reset, the submit button is hidden while keeping its
                  // space (INVISIBLE), and OTP verification is enabled. On failure only the server
                  // message is shown.
                  activity.resetForm()
                  activity.showMessage("${otpResp.responseMessage}")
                  activity.binding.btnSubmit.visibility = View.INVISIBLE
                  activity.binding.btnVerifyOtp.isEnabled = true
                }

                else -> {
                  activity.showMessage("${otpResp.responseMessage}")
                }
              }
            }

            is ErrorResult -> {
              activity.loadingDialog.q()
              // A null error message falls back to Unknown Error. The dialog arguments fix
              // attemptsLeft at 4 and currentAttempt at 1, and the fragment is shown under the tag
              // OtpErrorDialog.
              val msg = r.message ?: "Unknown Error"
              val title = activity.resources.getString(2131952181)
              val callback = b_2(3)
              val dialog = MessageDialogFragment().apply {
                val bundle = bundleOf("attemptsLeft" to 4, "message" to msg)
                bundle.putString("messageTitle", title)
                bundle.putInt("currentAttempt", 1)
                arguments = bundle
                this.callback = callback
              }
              dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
            }

            is SharedContinuation -> {
            }
          }
        }
      }

      else -> {
        // This branch repeats kind 1 for every kind other than 0, 1 or 2.
        val result = result as ApiResponse<*>
        if (result is SuccessResult) {
          val response = result.data as CustomerStateResponse
          activity.pollIntervalMillis = response.response?.data?.module?.timeout ?: 3000L
        }
        ApiResultHandler.handleResult(result, activity.authToken, activity.loadingDialog, activity,
          c_2(activity.viewModel, activity, 20, false), activity.pollIntervalMillis)
      }
    }
    return Unit
  }

}
