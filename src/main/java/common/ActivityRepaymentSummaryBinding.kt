/*
 * Holds the repayment summary screen's views, each found once by id, so the screen reads them as
 * fields instead of looking them up again. inflate builds the view tree and the binding together,
 * and getRoot hands that tree to the screen to show.
 */
package common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The repayment summary's views: the loan's figures, the overdue rows and the pay button. */
class ActivityRepaymentSummaryBinding(
    private val rootView: View,
    @JvmField val emiAmountText: TextView,
    @JvmField val accountNumberText: TextView,
    @JvmField val statusText: TextView,
    @JvmField val tenureText: TextView,
    @JvmField val principalText: TextView,
    @JvmField val emiDueAmountText: TextView,
    @JvmField val dueDateText: TextView,
    @JvmField val interestText: TextView,
    @JvmField val layout1: LinearLayout,
    @JvmField val layout2: LinearLayout,
    @JvmField val overdueChargesText: TextView,
    @JvmField val lateFeesText: TextView,
    @JvmField val payButton: MaterialButton
) : ViewBinding {

    /**
     * Returns the top view that inflate made; every view in the fields above sits inside it.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityRepaymentSummaryBinding {
            // With no parent and attachToRoot false, the tree stands alone until the caller places
            // it.
            val root = inflater.inflate(R.layout.activity_repayment_summary, null, false)
            // Looks up one child. A null result throws a NullPointerException that names the
            // missing id's resource, so a layout without one of these views fails here, not at
            // first use.
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // The arguments follow the constructor's order. Swapping two ids of the same view type
            // would still compile but bind the wrong views.
            return ActivityRepaymentSummaryBinding(root, child(R.id.emi_amount_text), child(R.id.account_number_text),
                child(R.id.status_text), child(R.id.tenure_text), child(R.id.principal_text), child(R.id.emi_due_amount_text),
                child(R.id.due_date_text), child(R.id.interest_text), child(R.id.layout1), child(R.id.layout2),
                child(R.id.overdue_charges_text), child(R.id.late_fees_text), child(R.id.pay_button))
        }
    }
}
