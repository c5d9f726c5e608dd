/*
 * Routes the results of API calls started from OkycInitFragment back into that fragment, with the
 * integer given at construction choosing how. Kinds 0, 1 and every other value pass the response
 * to the fragment's handleResponse; kind 0 first unwraps a ResultWrapper. Kind 2 reads a
 * customer-state response and drives the flow. It shows or dismisses the progress dialog, shows a
 * captcha, starts OKYC authentication, posts a camera-release task once, or opens the rejection or
 * technical-issue screen. It shares mutable state with the fragment through processingStarted,
 * pendingTask and the store's captcha view.
 */
package app.kyc.flow

import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityLoanRejection
import com.torbevex.ui.ActivityTechnicalIssue
import com.torbevex.utils.BusinessLogicException
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.utils.ExceptionEventProcessor
import com.torbevex.utils.ProgressDialogFragment
import com.torbevex.utils.ResultWrapper
import app.background.tasks.CameraReleaseTask
import prefs.AppPreferences
import io.sentry.Sentry

/**
 * apiId picks the branch in invoke, and any value other than 0, 1 or 2 takes the same path as 1.
 */
internal class StateResultHandler(
    private val fragment: OkycInitFragment,
    private val apiId: Int
) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        when (apiId) {
            0 -> {
                // When getContentIfNotHandled returns null, the call is skipped and the fragment
                // is not invoked.
                val apiResponse = (result as ResultWrapper<*>).getContentIfNotHandled() as ApiResponse<*>?
                apiResponse?.let(fragment::handleResponse)
            }
            1 -> fragment.handleResponse(result as ApiResponse<*>)
            2 -> handleState(result as ApiResponse<*>)
            else -> fragment.handleResponse(result as ApiResponse<*>)
        }
    }

    private fun handleState(response: ApiResponse<*>) {
        when (response) {
            // This case only opens the progress dialog. The WAITING_FOR_INPUT, TERMINATED and
            // error branches later find it by its tag and dismiss it.
            SharedContinuation -> DiagnosticsUtils.showProgressDialog(fragment.parentFragmentManager)
            is SuccessResult -> {
                val baseCaptchaData = response.data as CustomerStateResponse
                val customerState = baseCaptchaData.response?.data?.state
                val moduleName = baseCaptchaData.response?.data?.module?.name.orEmpty()
                // Only ALLOWED and ATTR_SERVER_INTERRUPTED are acted on. Any other status,
                // including null when response or data is missing, leaves the screen and the
                // dialog unchanged.
                when (baseCaptchaData.response?.data?.atrWorkflowModuleStatus) {
                    "ALLOWED" -> {
                        when (customerState) {
                            "PROCESSING" -> {
                                // The flag stops repeated PROCESSING responses from posting more
                                // than one task.
                                if (!fragment.processingStarted) {
                                    fragment.processingStarted = true
                                    val task = CameraReleaseTask(29, fragment)
                                    fragment.pendingTask = task
                                    fragment.handler.post(task)
                                }
                            }

                            "WAITING_FOR_INPUT" -> {
                                val fm = fragment.parentFragmentManager
                                fm.findFragmentByTag("ProgressDialogFragment")?.let { f ->
                                    if (f is ProgressDialogFragment) {
                                        f.dismiss()
                                    }
                                }

                                // init-okyc shows a captcha and authenticate-okyc hands over to
                                // the fragment. Any other module name only completes the step.
                                if (moduleName == "init-okyc") {
                                    try {
                                        val imageString = baseCaptchaData.response?.data?.module?.data?.captcha?.image
                                        // A malformed Base64 string throws and is caught below.
                                        // Bytes that BitmapFactory cannot decode give a null
                                        // bitmap, which is set on the view without throwing.
                                        val imageBytes = Base64.decode(imageString, Base64.DEFAULT)
                                        val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                        (fragment.store!!.captchaView as ImageView).setImageBitmap(decodedImage)
                                    } catch (e: Exception) {
                                        // The failure is wrapped with two string resources,
                                        // keeping the original exception as the cause, and is
                                        // reported with the stored userId. Errors while reporting
                                        // are swallowed, so completeStep still runs.
                                        val errorMessage = BusinessLogicException(
                                            fragment.getString(2131951734),
                                            fragment.getString(2131951933),
                                            e
                                        )
                                        try {
                                            val prefs = AppPreferences(DiagnosticsUtils.appContext)
                                            val userId = prefs.getString("userId")
                                            Sentry.captureException(errorMessage, ExceptionEventProcessor(userId, errorMessage))
                                        } catch (_: Exception) {
                                        }
                                    }
                                } else if (moduleName == "authenticate-okyc") {
                                    fragment.authenticateOkyc()
                                }

                                fragment.completeStep()
                            }

                            "TERMINATED" -> {
                                val fm = fragment.parentFragmentManager
                                fm.findFragmentByTag("ProgressDialogFragment")?.let { f ->
                                    if (f is ProgressDialogFragment) {
                                        f.dismiss()
                                    }
                                }
                                // The step is completed before the rejection screen opens and the
                                // hosting activity finishes.
                                fragment.completeStep()
                                val intent = Intent(
                                    fragment.requireActivity(),
                                    ActivityLoanRejection::class.java
                                )
                                fragment.startActivity(intent)
                                fragment.requireActivity().finish()
                            }
                        }
                    }

                    "ATTR_SERVER_INTERRUPTED" -> {
                        // Unlike the other exits, this one neither dismisses the progress dialog
                        // nor completes the step.
                        fragment.startActivity(
                            Intent(
                                fragment.requireContext(),
                                ActivityTechnicalIssue::class.java
                            )
                        )
                        fragment.requireActivity().finish()
                    }
                }
            }
            is ErrorResult -> {
                val fm = fragment.parentFragmentManager
                fm.findFragmentByTag("ProgressDialogFragment")?.let { f ->
                    if (f is ProgressDialogFragment) {
                        f.dismiss()
                    }
                }
                // A null message falls back to fixed text, so showError always receives a string.
                fragment.showError(response.message ?: "Unknown Error")
            }
        }
    }
}
