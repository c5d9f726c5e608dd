/*
 * Routes API results for the bank account details screen, with the constructor's kind choosing how
 * a result is treated. Kinds 0 and 1 hand the response to ApiResultHandler.handleResult along with
 * the screen's token, loading dialog, view model binding and delay. Kind 1 first stores a module
 * timeout from a successful CustomerStateResponse. Kind 2 fills the bank name dropdown. Any other
 * kind unwraps a ResultWrapper, does the same timeout step, and then calls the shared handler. The
 * timeout is written into details.delayMillis before handleResult reads it back within the same
 * call.
 */
package app.callbacks

import android.widget.ArrayAdapter
import android.widget.Toast
import app.dispatch.ActivityVideoKycBinding
import app.listeners.ActionClickListener
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.BankResponse
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityBankAccountDetails
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ResultWrapper

class BankAccountDetailsHandler(
    private val details: ActivityBankAccountDetails,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (kind) {

            0 -> {
                // p1 is cast and asserted non-null, so a null argument or one that is not an
                // ApiResponse throws before anything is handled.
                ApiResultHandler.handleResult(
                    (p1 as ApiResponse<*>?)!!,
                    details.authToken,
                    details.loadingDialog,
                    details,
                    ActivityVideoKycBinding(details.getViewModel(), details, 20, false),
                    details.delayMillis
                )
            }

            1 -> {
                // the module timeout, when present, replaces the default delay
                when (p1) {
                    is SuccessResult<*> -> {
                        // Only a success result updates the delay; a missing response, data,
                        // module or timeout gives 3000L, and any other result leaves delayMillis
                        // unchanged.
                        details.delayMillis = (p1.data as CustomerStateResponse)
                            .response?.data?.module?.timeout ?: 3000L
                    }
                }
                // Runs after the timeout step, so the handler receives the freshly stored
                // delayMillis.
                ApiResultHandler.handleResult(
                    (p1 as ApiResponse<*>?)!!,
                    details.authToken,
                    details.loadingDialog,
                    details,
                    ActivityVideoKycBinding(details.getViewModel(), details, 20, false),
                    details.delayMillis
                )
            }

            2 -> {
                // bank names for the dropdown
                val result = (p1 as ApiResponse<*>?)!!
                // A result of any other type falls through with no effect.
                when (result) {
                    is SharedContinuation -> {
                        details.loadingDialog.x()
                    }

                    is SuccessResult -> {
                        details.loadingDialog.q()
                        // The flag must be exactly true; a null success flag counts as failure and
                        // shows the generic error toast.
                        val success = (result.data as BankResponse).success == true
                        if (success) {
                            val data = (result.data as BankResponse).bankDetails
                            // Entries without a name are dropped and a null list gives an empty
                            // dropdown, e.g. names ["A", null, "B"] become ["A", "B"].
                            val bankNames = data?.mapNotNull { it.name } ?: emptyList()
                            details.bankNames = bankNames

                            val adapter = ArrayAdapter(
                                details,
                                android.R.layout.simple_dropdown_item_1line,
                                details.bankNames
                            )
                            details.binding.bankNameInput.setAdapter(adapter)

                            // With a threshold of 1, suggestions can appear after the first typed
                            // character.
                            details.binding.bankNameInput.setThreshold(1)
                            details.binding.bankNameInput.setOnClickListener(
                                ActionClickListener(10, details)
                            )
                        } else {
                            val errorMsg = details.resources.getString(R.string.something_went_wrong)
                            Toast.makeText(details, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    is ErrorResult -> {
                        details.loadingDialog.q()
                        Toast.makeText(
                            details,
                            "Error: ${result.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            else -> {
                // A wrapped value that is not an ApiResponse makes this cast throw, while a null
                // value skips all handling below.
                val result = (p1 as ResultWrapper<*>).value as ApiResponse<*>?
                if (result != null) {
                    // A refused account can be corrected and sent again
                    if (result is ErrorResult) details.binding.submitButton.isEnabled = true
                    if (result is SuccessResult) {
                        details.delayMillis = (result.data as CustomerStateResponse)
                            .response?.data?.module?.timeout ?: 3000L
                    }
                    ApiResultHandler.handleResult(
                        result,
                        details.authToken,
                        details.loadingDialog,
                        details,
                        ActivityVideoKycBinding(details.getViewModel(), details, 20, false),
                        details.delayMillis
                    )
                }
            }
        }
    }
}
