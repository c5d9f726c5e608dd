/*
 * Handles each API response for the status activity. In any mode but 0, a successful response
 * first updates the activity's polling timeout. Every response then goes to the shared result
 * handler along with the activity's token, loading dialog and that timeout.
 */
package app.callbacks

import app.network.ApiResponse
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.DigilockerStatusActivity
import com.torbevex.utils.ApiResultHandler
import io.sentry.internal.debugmeta.c_2

class DigilockerStatusCallback(
    private val activity: DigilockerStatusActivity,
    private val mode: Int
) : (ApiResponse<*>) -> Unit {

        override fun invoke(input: ApiResponse<*>) {
            // Every mode except 0 takes the polling timeout from a successful response, 3 s if none is given
            if (mode != 0 && input is SuccessResult<*>) {
                val response = (input.data as CustomerStateResponse).response
                activity.timeoutMillis = response?.data?.module?.timeout ?: 3000L
            }
            // This runs after the update, so the handler receives the new timeout rather than the
            // previous one.
            ApiResultHandler.handleResult(
                input,
                activity.authToken,
                activity.loadingDialog,
                activity,
                c_2(activity.viewModel, activity, 22, false),
                activity.timeoutMillis
            )
        }
    }
