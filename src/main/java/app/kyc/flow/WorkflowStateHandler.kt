/*
 * Turns each customer workflow-state result into a screen change for the hosting KycFragment,
 * using one of three variants chosen by kind. Variants 0 and 1 take a bare ApiResponse and act on
 * a success only when its module status is "ALLOWED". The third variant takes a ResultWrapper,
 * unwraps it and skips that status check. Every variant branches first on response type (loading,
 * error, success), then on the workflow state, then on the module name. The progress dialog found
 * under the tag "ProgressDialogFragment" is closed by most branches that end a request.
 */
package app.kyc.flow

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.torbevex.R
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityLoanRejection
import com.torbevex.ui.ActivityTechnicalIssue
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.utils.MessageDialogFragment
import com.torbevex.utils.ProgressDialogFragment
import com.torbevex.utils.ResultWrapper
import com.google.android.material.snackbar.Snackbar
import androidx.core.os.bundleOf
import com.google.gson.Gson
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult

// Observes the customer workflow state; kind selects which of the three handling variants runs.
class WorkflowStateHandler(private val fragment: KycFragment, private val kind: Int) : (Any?) -> Unit {

    /**
     * Returns nothing; each variant casts the input itself, so input of the wrong type throws a
     * ClassCastException before any UI is touched.
     */
    override fun invoke(input: Any?) {
        // Variants 0 and 1 differ only in which states and step names they handle; any kind other
        // than 0 or 1 selects the ResultWrapper variant.
        when (kind) {
            0 -> {
                val apiResponse = input as ApiResponse<*>
                // A SharedContinuation shows the progress dialog and nothing else; the error
                // branch and the later state branches close it again by looking it up by tag.
                if (apiResponse is SharedContinuation) {
                    DiagnosticsUtils.showProgressDialog(fragment.parentFragmentManager)
                } else {
                    if (apiResponse !is SuccessResult<*>) {
                        if (apiResponse !is ErrorResult) {
                            // Reached only for a response that is neither a SharedContinuation, a
                            // SuccessResult nor an ErrorResult, so an unknown response subtype
                            // fails loudly rather than being ignored.
                            throw NoWhenBranchMatchedException()
                        }
                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                        // A null error message becomes "Unknown Error", so the Snackbar always has
                        // text.
                        val errorMessage = apiResponse.message ?: "Unknown Error"
                        // The fragment's binding must be non-null when an error arrives, or the !!
                        // throws a NullPointerException.
                        Snackbar.make(fragment.binding!!.root, errorMessage, Snackbar.LENGTH_SHORT).show()
                    } else {
                        // The success payload must be a CustomerStateResponse; every field below
                        // is read through safe calls, so a missing response or data simply yields
                        // null values.
                        val stateResponse = apiResponse.data as CustomerStateResponse
                        val state = stateResponse.response?.data?.state
                        // An absent module name becomes "", which matches no named step below.
                        val name = stateResponse.response?.data?.module?.name ?: ""
                        val moduleStatus = stateResponse.response?.data?.atrWorkflowModuleStatus
                        // Only "ALLOWED" lets the state be handled, and "ATTR_SERVER_INTERRUPTED"
                        // leaves the flow. Any other status, null included, does nothing, so a
                        // progress dialog shown earlier stays open.
                        if (moduleStatus == "ALLOWED") {
                            if (state != null) {
                                // A state string not listed below matches no branch and changes
                                // nothing.
                                when (state) {
                                    "TERMINATED" -> {
                                        // Hides the fragment's processing indicator and closes the
                                        // progress dialog before leaving, so neither is still
                                        // showing when the rejection screen opens.
                                        fragment.hideProcessing()
                                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                        fragment.startActivity(Intent(fragment.requireActivity(), ActivityLoanRejection::class.java))
                                        // Finishing the hosting activity after starting
                                        // ActivityLoanRejection removes the KYC screen from the
                                        // task, so Back cannot return to it.
                                        fragment.requireActivity().finish()
                                    }
                                    "WAITING_FOR_INPUT" -> {
                                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                        fragment.hideProcessing()
                                        // The module name picks the input step to show. For
                                        // example, state "WAITING_FOR_INPUT" with name "init-okyc"
                                        // shows the captcha, and an unknown name such as "x" shows
                                        // "Unhandled Step: x".
                                        when (name) {
                                            "init-okyc" -> {
                                                // The captcha image is passed as read and may be
                                                // null when the module carries no captcha data.
                                                fragment.showCaptcha(stateResponse.response?.data?.module?.data?.captcha?.image)
                                            }
                                            "aadhaar-details-display" -> {
                                                val bundle = Bundle()
                                                // The whole module data object is serialized with
                                                // Gson under "kyc_data"; if that data is null, Gson
                                                // writes the text "null".
                                                bundle.putString(
                                                    "kyc_data",
                                                    Gson().toJson(stateResponse.response?.data?.module?.data)
                                                )
                                                val aadhaarDetailsFragment = AadhaarDetailsFragment()
                                                aadhaarDetailsFragment.arguments = bundle
                                                // Replaces the contents of fragment_container_view
                                                // in the parent manager and adds the change to the
                                                // back stack, so Back pops the details screen and
                                                // shows the previous fragment again.
                                                fragment.parentFragmentManager.beginTransaction()
                                                    .replace(R.id.fragment_container_view, aadhaarDetailsFragment)
                                                    .addToBackStack(null)
                                                    .commit()
                                            }
                                            "authenticate-okyc" -> {
                                            }
                                            else -> {
                                                // "authenticate-okyc" above is matched on purpose
                                                // with an empty body, so that step produces no
                                                // Snackbar.
                                                Snackbar.make(fragment.binding!!.root, "Unhandled Step: $name", Snackbar.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                    "PROCESSING" -> {
                                        // This branch neither dismisses nor shows the progress
                                        // dialog; it only switches the fragment into its
                                        // processing display.
                                        fragment.showProcessing()
                                    }
                                    "WAITING_FOR_ERROR_RECOVERY" -> {
                                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                        fragment.hideProcessing()
                                        // Without a module error message the branch only clears
                                        // the progress UI and shows no dialog.
                                        val errorMessage = stateResponse.response?.data?.module?.error?.message
                                        if (errorMessage != null) {
                                            val activity = fragment.requireActivity()
                                            val messageTitle = fragment.resources.getString(R.string.otp_error_title)
                                            // The retry action becomes the dialog's callback. It
                                            // gets the fragment, the failing module name and 1 as
                                            // its last argument, while the third variant passes 0.
                                            val retryAction = RetryStepAction(fragment, name, 1)
                                            val dialog = MessageDialogFragment()
                                            // The attempt values are literals, so every dialog
                                            // opened here starts with attemptsLeft 4 and
                                            // currentAttempt 1, however often this state recurs.
                                            val arguments: Bundle = bundleOf("attemptsLeft" to 4, "message" to errorMessage)
                                            arguments.putString("messageTitle", messageTitle)
                                            arguments.putInt("currentAttempt", 1)
                                            dialog.arguments = arguments
                                            dialog.callback = retryAction
                                            // The dialog goes on the activity's support fragment
                                            // manager, not the parent manager that holds the
                                            // progress dialog, and is tagged "OtpErrorDialog".
                                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                        }
                                    }
                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            // A server interruption opens ActivityTechnicalIssue and finishes the
                            // current activity, whatever the workflow state is.
                            fragment.startActivity(Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java))
                            fragment.requireActivity().finish()
                        }
                    }
                }
            }
            // This variant repeats variant 0's loading and error handling and its status gate, but
            // handles fewer states and step names.
            1 -> {
                val apiResponse = input as ApiResponse<*>
                if (apiResponse is SharedContinuation) {
                    DiagnosticsUtils.showProgressDialog(fragment.parentFragmentManager)
                } else {
                    if (apiResponse !is SuccessResult<*>) {
                        if (apiResponse !is ErrorResult) {
                            throw NoWhenBranchMatchedException()
                        }
                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                        val errorMessage = apiResponse.message ?: "Unknown Error"
                        Snackbar.make(fragment.binding!!.root, errorMessage, Snackbar.LENGTH_SHORT).show()
                    } else {
                        val stateResponse = apiResponse.data as CustomerStateResponse
                        val state = stateResponse.response?.data?.state
                        val name = stateResponse.response?.data?.module?.name ?: ""
                        val moduleStatus = stateResponse.response?.data?.atrWorkflowModuleStatus
                        if (moduleStatus == "ALLOWED") {
                            if (state != null) {
                                // This variant has no "WAITING_FOR_ERROR_RECOVERY" branch, so that
                                // state does nothing here and leaves any progress dialog open.
                                when (state) {
                                    "PROCESSING" -> {
                                        fragment.showProcessing()
                                    }
                                    "WAITING_FOR_INPUT" -> {
                                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                        fragment.hideProcessing()
                                        // This when has no else branch, so "authenticate-okyc" and
                                        // any unknown step name pass silently, with no Snackbar.
                                        when (name) {
                                            "init-okyc" -> {
                                                fragment.showCaptcha(stateResponse.response?.data?.module?.data?.captcha?.image)
                                            }
                                            "aadhaar-details-display" -> {
                                                val bundle = Bundle()
                                                bundle.putString(
                                                    "kyc_data",
                                                    Gson().toJson(stateResponse.response?.data?.module?.data)
                                                )
                                                val aadhaarDetailsFragment = AadhaarDetailsFragment()
                                                aadhaarDetailsFragment.arguments = bundle
                                                fragment.parentFragmentManager.beginTransaction()
                                                    .replace(R.id.fragment_container_view, aadhaarDetailsFragment)
                                                    .addToBackStack(null)
                                                    .commit()
                                            }
                                        }
                                    }
                                    "TERMINATED" -> {
                                        (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                        fragment.hideProcessing()
                                        fragment.startActivity(Intent(fragment.requireActivity(), ActivityLoanRejection::class.java))
                                        fragment.requireActivity().finish()
                                    }
                                }
                            }
                        } else if (moduleStatus == "ATTR_SERVER_INTERRUPTED") {
                            fragment.startActivity(Intent(fragment.requireContext(), ActivityTechnicalIssue::class.java))
                            fragment.requireActivity().finish()
                        }
                    }
                }
            }
            else -> {
                // The input must be a ResultWrapper. Its content is taken through
                // getContentIfNotHandled and cast to a nullable ApiResponse.
                val apiResponse = (input as ResultWrapper<*>).getContentIfNotHandled() as ApiResponse<*>?
                if (apiResponse == null || apiResponse is SharedContinuation) {
                    // A null content or a SharedContinuation returns at once; unlike the other
                    // variants, this one never shows the progress dialog itself.
                    return
                }
                if (apiResponse is SuccessResult<*>) {
                    val stateResponse = apiResponse.data as CustomerStateResponse
                    val state = stateResponse.response?.data?.state
                    val name = stateResponse.response?.data?.module?.name ?: ""
                    // This variant has no module-status check, so a success is acted on whatever
                    // atrWorkflowModuleStatus holds.
                    if (state != null) {
                        when (state) {
                            "TERMINATED" -> {
                                fragment.hideProcessing()
                                (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                fragment.startActivity(
                                    Intent(fragment.requireActivity(), ActivityLoanRejection::class.java)
                                )
                                fragment.requireActivity().finish()
                            }
                            "WAITING_FOR_INPUT" -> {
                                (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                fragment.hideProcessing()
                                // Only the captcha and details steps are handled; any other name,
                                // "authenticate-okyc" included, leaves the screen as it is.
                                when (name) {
                                    "init-okyc" -> {
                                        fragment.showCaptcha(stateResponse.response?.data?.module?.data?.captcha?.image)
                                    }
                                    "aadhaar-details-display" -> {
                                        val bundle = Bundle()
                                        bundle.putString(
                                            "kyc_data",
                                            Gson().toJson(stateResponse.response?.data?.module?.data)
                                        )
                                        val aadhaarDetailsFragment = AadhaarDetailsFragment()
                                        aadhaarDetailsFragment.arguments = bundle
                                        fragment.parentFragmentManager.beginTransaction()
                                            .replace(R.id.fragment_container_view, aadhaarDetailsFragment)
                                            .addToBackStack(null)
                                            .commit()
                                    }
                                }
                            }
                            "PROCESSING" -> {
                                // As in the other variants, the progress dialog is left as it is
                                // here.
                                fragment.showProcessing()
                            }
                            "WAITING_FOR_ERROR_RECOVERY" -> {
                                fragment.hideProcessing()
                                (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                                val errorMessage = stateResponse.response?.data?.module?.error?.message
                                if (errorMessage != null) {
                                    val activity = fragment.requireActivity()
                                    val messageTitle = fragment.resources.getString(R.string.otp_error_title)
                                    // The retry action gets 0 as its last argument here, where
                                    // variant 0 passes 1. The dialog arguments below match variant
                                    // 0's.
                                    val retryAction = RetryStepAction(fragment, name, 0)
                                    val dialog = MessageDialogFragment()
                                    val arguments: Bundle = bundleOf("attemptsLeft" to 4, "message" to errorMessage)
                                    arguments.putString("messageTitle", messageTitle)
                                    arguments.putInt("currentAttempt", 1)
                                    dialog.arguments = arguments
                                    dialog.callback = retryAction
                                    dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                                }
                            }
                        }
                    }
                } else {
                    if (apiResponse !is ErrorResult) {
                        // The same guard as in the other variants: any response type other than
                        // SuccessResult and ErrorResult throws here.
                        throw NoWhenBranchMatchedException()
                    }
                    (fragment.parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    val errorMessage = apiResponse.message ?: "Unknown Error"
                    // Errors appear as a long Toast on the fragment's context rather than a
                    // Snackbar, so this path never reads the binding. It does call requireContext,
                    // which throws if the fragment is detached.
                    Toast.makeText(fragment.requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
