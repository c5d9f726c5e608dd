package app.callbacks

import app.network.ApiResponse
import app.network.SuccessResult
import com.google.android.material.button.MaterialButton
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.ActivityBankList
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ResultWrapper

/**
 * The bank list screen's answers by kind: 0 the state, 1 an error report, 2 the chosen account's
 * verification (delivered once); each goes to ApiResultHandler.
 */
class BankListResponseHandler(
    private val list: ActivityBankList,
    private val kind: Int
) : Function1<Any?, Unit> {

    /** Asked again while the step is busy or after a retry; the next wait doubles, up to a minute. */
    private val nextState: (String?, Long) -> Unit = { token, _ ->
        list.getViewModel().getState(token)
        list.delayMillis = minOf(list.delayMillis * 2, 60000L)
    }

    override fun invoke(value: Any?) {
        val result = when (kind) {
            // Kind 2's answer is delivered once. A wrapper that was already read gives null, and
            // the answer never reaches ApiResultHandler.
            2 -> (value as ResultWrapper<*>).getContentIfNotHandled() as ApiResponse<*>? ?: return
            else -> value as ApiResponse<*>
        }
        if (result is SuccessResult<*>) {
            // Each success sets the next wait from the state's own timeout, or 3000 ms without
            // one, which undoes nextState's doubling.
            list.delayMillis = (result.data as? CustomerStateResponse)?.response?.data?.module?.timeout ?: 3000L
        } else if (kind == 2 && result !is app.network.SharedContinuation) {
            // A refused account can be chosen again
            (list.binding.a0 as MaterialButton).isEnabled = true
        }
        // nextState doubles the wait after each ask: 3000, 6000, 12000, 24000, 48000, then 60000
        // ms from there on.
        ApiResultHandler.handleResult(result, list.authToken, list.loadingDialog, list, nextState, list.delayMillis)
    }
}
