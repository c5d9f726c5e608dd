/*
 * Passes customer-state results from the video KYC status screen to ApiResultHandler.handleResult,
 * along with its token, loading dialog and poll interval. Kind 0 forwards the response unchanged.
 * Any other kind first sets the poll interval from a successful response's module timeout,
 * defaulting to 3000.
 */
package app.callbacks

import app.dispatch.ActivityVideoKycBinding as ViewModelCallback
import app.network.ApiResponse
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityVkycStatus
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.VkycStatusViewModel

internal class VkycStatusResultHandler(
  private val status: ActivityVkycStatus,
  private val kind: Int
) : Function1<Any?, Unit> {

  override fun invoke(result: Any?) {
    when (kind) {
      0 -> {
        val r = result as ApiResponse<*>
        val token = status.authToken
        val dialog = status.loadingDialog
        // The view model is read from the activity's delegate and cast to VkycStatusViewModel.
        // ViewModelCallback is then built from it, the activity, 22 and false.
        val viewModel = status.viewModelDelegate.value as VkycStatusViewModel

        ApiResultHandler.handleResult(
          r,
          token,
          dialog,
          status,
          ViewModelCallback(viewModel, status, 22, false),
          status.pollIntervalMillis
        )
      }

      else -> {
        val r = result as ApiResponse<*>
        if (r is SuccessResult) {
          val response = r.data as CustomerStateResponse
          // For example, a null module leaves 3000 and a timeout of 8000 sets 8000, both before
          // handleResult reads the interval.
          status.pollIntervalMillis =
            response.response?.data?.module?.timeout ?: 3000L
        }
        val token = status.authToken
        val dialog = status.loadingDialog
        val viewModel = status.viewModelDelegate.value as VkycStatusViewModel

        ApiResultHandler.handleResult(
          r,
          token,
          dialog,
          status,
          ViewModelCallback(viewModel, status, 22, false),
          status.pollIntervalMillis
        )
      }
    }
  }

}
