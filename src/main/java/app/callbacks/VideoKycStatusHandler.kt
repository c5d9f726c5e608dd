package app.callbacks

import app.dispatch.VkycStatusBinding
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.VideokycStatusActivity
import com.torbevex.utils.ApiResultHandler

/**
 * VideokycStatusActivity's answers, each a customer state for ApiResultHandler, which asks again
 * through the screen's workflow callback (VkycStatusBinding kind 23): kind 0 the state, 1 an error
 * report, 2 the session's confirmation (Continue), which can be tapped again when it is refused.
 * A state's own timeout is the next wait (3000 ms without one).
 */
class VideoKycStatusHandler(private val activity: VideokycStatusActivity, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val response = result as ApiResponse<*>
        // Kind 0's success leaves pollIntervalMs as it is; only the other kinds take the state's
        // timeout.
        if (response is SuccessResult && kind != 0) {
            activity.pollIntervalMs = (response.data as? CustomerStateResponse)?.response?.data?.module?.timeout ?: 3000L
        }
        // Only an error re-enables Continue, so it can be tapped again.
        if (kind == 2 && response is ErrorResult) activity.binding.button.isEnabled = true
        // A new VkycStatusBinding is made for each answer and holds the view model and the
        // activity.
        ApiResultHandler.handleResult(
            response,
            activity.authToken,
            activity.loadingDialog,
            activity,
            VkycStatusBinding(23, activity.viewModel, activity),
            activity.pollIntervalMs
        )
    }
}
