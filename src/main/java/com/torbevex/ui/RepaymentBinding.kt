/*
 * Hand-written view binding for activity_repayment. inflate finds each child by ID, throws if any
 * is missing and passes the views to the constructor in order. payButton is a second name for
 * primaryButton.
 */
package com.torbevex.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The repayment dashboard's views: the loan and its dues, the details link and the pay button. */
class RepaymentBinding(
    private val rootView: View,
    @JvmField val repeatCustomerImage: ImageView,
    @JvmField val loanAccountText: TextView,
    @JvmField val loanStatusText: TextView,
    @JvmField val loanAmountText: TextView,
    @JvmField val dueAmountText: TextView,
    @JvmField val dueDateText: TextView,
    @JvmField val actionText: TextView,
    @JvmField val primaryButton: MaterialButton
) : ViewBinding {
    /** The pay button, as the click listener calls it. */
    val payButton: MaterialButton get() = primaryButton

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RepaymentBinding {
            // The root is inflated detached, with no parent, and is attached by whoever shows it.
            val root = inflater.inflate(R.layout.activity_repayment, null, false)
            // T is taken from the constructor parameter each call fills, and a missing ID throws
            // with the resource name.
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // The arguments must follow the constructor's parameter order; several are TextViews,
            // so a swap would still compile.
            return RepaymentBinding(root, child(R.id.repeat_customer_image), child(R.id.loan_account_text),
                child(R.id.loan_status_text), child(R.id.loan_amount_text), child(R.id.due_amount_text),
                child(R.id.due_date_text), child(R.id.action_text), child(R.id.primary_button))
        }
    }
}
