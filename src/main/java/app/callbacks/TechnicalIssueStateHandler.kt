/*
 * Passes API results for the technical-issue screen to ApiResultHandler, together with the
 * screen's token, loading dialog and poll interval. Branch 1 first updates that interval from a
 * successful customer-state response, so the same call already uses the new value. The other
 * branches pass whatever interval the activity holds at that moment.
 */
package app.callbacks

import app.network.ApiResponse
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityTechnicalIssue
import com.torbevex.utils.ApiResultHandler
import prefs.AppPreferences

class TechnicalIssueStateHandler(val issue: ActivityTechnicalIssue, val branch:Int) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when(branch){
            0 -> {
                val result = p1 as ApiResponse<*>
                ApiResultHandler.handleResult(result, issue.authToken, issue.loadingDialog, issue, AppPreferences(22, issue.getViewModel(), issue), issue.pollIntervalMillis)
            }
            1 -> {
                val result = p1 as ApiResponse<CustomerStateResponse>
                // Poll interval comes from the module timeout, 3000 ms when the response has none
                if (result is SuccessResult) {
                    // A module timeout of 10000 sets the interval to 10000 ms. A null anywhere
                    // from response to timeout gives 3000.
                    issue.pollIntervalMillis = result.data.response?.data?.module?.timeout ?: 3000L
                }
                ApiResultHandler.handleResult(result, issue.authToken,issue.loadingDialog, issue, AppPreferences(22, issue.getViewModel(), issue), issue.pollIntervalMillis)
            }
            else -> {
                val result = p1 as ApiResponse<*>
                ApiResultHandler.handleResult(result,issue.authToken,issue.loadingDialog, issue, AppPreferences(22, issue.getViewModel(), issue), issue.pollIntervalMillis)
            }
        }
    }
}
