/*
 * Inflates activity_account_disbursal without a parent, checks that each bound view exists and
 * wraps the views together with the root; getRoot hands that root back.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The account disbursal screen's views: the loan amount, the account, the repayment date, confirm. */
class ActivityAccountDisbursalBinding(
    private val rootView: ConstraintLayout,
    @JvmField val loanAmountText: TextView,
    @JvmField val accountNumberText: TextView,
    @JvmField val repaymentDateText: TextView,
    @JvmField val btConfirm: MaterialButton
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAccountDisbursalBinding {
            val root = inflater.inflate(R.layout.activity_account_disbursal, null, false) as ConstraintLayout
            // Generic, so each call infers the view type from its constructor parameter; a missing
            // id throws NullPointerException with the full resource name, e.g.
            // com.torbevex:id/bt_confirm.
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // Arguments follow the constructor's order, so a swapped id would bind the wrong view
            // or fail with ClassCastException.
            return ActivityAccountDisbursalBinding(root, child(R.id.loan_amount_text), child(R.id.account_number_text),
                child(R.id.repayment_date_text), child(R.id.bt_confirm))
        }
    }
}
