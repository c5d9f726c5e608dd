/*
 * Handles taps on the loan selecter screen by action code: 0 toggles between the details and
 * summary panels, 1 requests a key-fact document, and any other code requests a sanction letter.
 * Toggling fades and scales the summary panel, while a ConstraintSet transition moves one view's
 * vertical bias. The activity's isDetailsVisible records which panel is shown. The request
 * branches disable their button and call loadingDialog.x() before building a LoanSummaryRequest.
 * The view model is called only when both that request and the auth token are present.
 */
package app.callbacks

import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.torbevex.models.LoanSummaryRequest
import com.torbevex.ui.ActivityLoanSelecter

class LoanSelecterClickListener(
    private val selecter: ActivityLoanSelecter,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Swap the details and summary panels and animate the vertical bias change
                if (selecter.isDetailsVisible) {
                    // Going from details to summary hides the details at once and grows the
                    // summary back to full alpha and scale over 300 ms.
                    selecter.binding.detailsLayout.visibility = View.GONE
                    selecter.binding.expandIcon.setImageResource(2131230972)
                    selecter.binding.summaryLayout.visibility = View.VISIBLE
                    selecter.binding.summaryLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                        .setDuration(300L).start()
                    // The set is cloned from the live layout, so only the bias differs from the
                    // current constraints. The delayed transition must begin before applyTo so
                    // that ChangeBounds can animate the move.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(selecter.binding.constraintLayout)
                    // A bias of 0.4 here, versus 0.2 when details show, places the view lower in
                    // its vertical range while the summary is visible.
                    constraintSet.setVerticalBias(2131362837, 0.4f)
                    val layout: ConstraintLayout = selecter.binding.constraintLayout
                    val transition: Transition = ChangeBounds()
                    transition.setDuration(300L)
                    TransitionManager.beginDelayedTransition(layout, transition)
                    constraintSet.applyTo(selecter.binding.constraintLayout)
                } else {
                    selecter.binding.detailsLayout.visibility = View.VISIBLE
                    selecter.binding.expandIcon.setImageResource(2131230974)
                    // The summary is set to GONE only in the end action, so it stays in the layout
                    // while it shrinks to zero.
                    selecter.binding.summaryLayout.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f)
                        .setDuration(300L)
                        .withEndAction { selecter.binding.summaryLayout.visibility = View.GONE }
                        .start()
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(selecter.binding.constraintLayout)
                    constraintSet.setVerticalBias(2131362837, 0.2f)
                    val layout: ConstraintLayout = selecter.binding.constraintLayout
                    val transition: Transition = ChangeBounds()
                    transition.setDuration(300L)
                    TransitionManager.beginDelayedTransition(layout, transition)
                    constraintSet.applyTo(selecter.binding.constraintLayout)
                }
                // The flag flips after either branch, so the next tap takes the opposite path.
                selecter.isDetailsVisible = !selecter.isDetailsVisible
            }

            1 -> {
                Log.d("Button pressed", "KFS Pressed")
                selecter.binding.kfsButton.isEnabled = false
                selecter.loadingDialog.x()
                val request: LoanSummaryRequest? = selecter.buildLoanSummaryRequest()
                // A null request or session token re-enables the button and dismisses the dialog,
                // since no network call will follow to do it.
                if (request == null || selecter.authToken == null) {
                    selecter.binding.kfsButton.isEnabled = true
                    selecter.loadingDialog.q()
                } else {
                    // The button stays disabled here, and this listener does not re-enable it
                    // after the call.
                    selecter.authToken?.let { selecter.viewModel.initiateKFA(it, request) }
                }
            }

            else -> {
                Log.d("Button Pressed", "Sanction Letter pressed")
                selecter.binding.sanctionLetterButton.isEnabled = false
                selecter.loadingDialog.x()
                val request: LoanSummaryRequest? = selecter.buildLoanSummaryRequest()
                if (request == null || selecter.authToken == null) {
                    selecter.binding.sanctionLetterButton.isEnabled = true
                    selecter.loadingDialog.q()
                } else {
                    selecter.authToken?.let { selecter.viewModel.initiateSansionLetter(it, request) }
                }
            }
        }
    }
}
