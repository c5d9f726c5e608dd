package handlers

import com.torbevex.ui.LoanAggrementActivity
import com.torbevex.viewmodel.LoanAggrementViewModel

/**
 * The "ask again" step that ApiResultHandler calls back with the token and the poll interval
 * (a PROCESSING state, the retry of a failed step), merged by [kind]: kind 23 is the loan
 * agreement screen's, which asks its view model ([model]) for the workflow state again unless the
 * screen ([screen]) is leaving.
 */
class CustomerStateLambda(
    @JvmField val kind: Int,
    @JvmField val model: Any?,
    @JvmField val screen: Any?
) : (String?, Long) -> Unit {

    override fun invoke(token: String?, timeout: Long) {
        // Kinds other than 23 do nothing, and timeout is not read.
        when (kind) {
            23 -> {
                // For kind 23, screen must be a LoanAggrementActivity and model a
                // LoanAggrementViewModel, or the casts throw.
                val activity = screen as LoanAggrementActivity
                if (!activity.isFinishing && !activity.isDestroyed) (model as LoanAggrementViewModel).getState(token)
            }
        }
    }
}
