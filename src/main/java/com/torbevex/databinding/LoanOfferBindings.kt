package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/**
 * Shared by the three bindings in this file. It returns the view by ID, cast to the type the
 * caller expects, or throws naming the missing ID's resource.
 */
private fun <T : View> View.child(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/**
 * The loan offer screen: the amount and tenure chosen, the offer card ([constraintLayout] is the
 * root, which holds it) with its short summary and its details (the document buttons) that the
 * expand icon swaps, and the button that goes on to the summary.
 */
class ActivityLoanSelecterBinding(
    @JvmField val constraintLayout: ConstraintLayout,
    @JvmField val offerLimit: TextView,
    @JvmField val amountValue: TextView,
    @JvmField val amountSeek: SeekBar,
    @JvmField val tenureValue: TextView,
    @JvmField val tenureSeek: SeekBar,
    @JvmField val expandIcon: ImageView,
    @JvmField val summaryLayout: View,
    @JvmField val summaryText: TextView,
    @JvmField val detailsLayout: View,
    @JvmField val detailsText: TextView,
    @JvmField val kfsButton: Button,
    @JvmField val sanctionLetterButton: Button,
    @JvmField val continueButton: Button
) : ViewBinding {
    // constraintLayout is both the root and a public field, so callers may reach it either way.
    override fun getRoot(): ConstraintLayout = constraintLayout

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoanSelecterBinding {
            // The cast needs activity_loan_selecter's root to be a ConstraintLayout.
            val root = inflater.inflate(R.layout.activity_loan_selecter, null, false) as ConstraintLayout
            // Fourteen arguments in constructor order. Many are TextViews or Buttons, so swapping
            // two lookups of the same type compiles and binds the wrong views.
            return ActivityLoanSelecterBinding(
                root, root.child(R.id.offer_limit), root.child(R.id.amount_value), root.child(R.id.amount_seek),
                root.child(R.id.tenure_value), root.child(R.id.tenure_seek), root.child(R.id.expand_icon),
                root.child(R.id.summary_layout), root.child(R.id.summary_text), root.child(R.id.details_layout),
                root.child(R.id.details_text), root.child(R.id.kfs_button), root.child(R.id.sanction_letter_button),
                root.child(R.id.continue_button)
            )
        }
    }
}

/** The loan summary screen: the chosen loan, its two documents and the acceptance. */
class ActivityLoanSummaryBinding(
    private val rootView: View,
    @JvmField val loanSummary: TextView,
    @JvmField val kfsButton: Button,
    @JvmField val sanctionLetterButton: Button,
    @JvmField val acceptButton: Button
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoanSummaryBinding {
            val root = inflater.inflate(R.layout.activity_loan_summary, null, false)
            // kfsButton and sanctionLetterButton are both Buttons; keep their IDs in this order.
            return ActivityLoanSummaryBinding(
                root, root.child(R.id.loan_summary), root.child(R.id.kfs_button),
                root.child(R.id.sanction_letter_button), root.child(R.id.accept_button)
            )
        }
    }
}

/**
 * The loan agreement screen: the agreement to read, the action button (asks for the signing OTP),
 * then the OTP with its verify and resend buttons.
 */
class ActivityLoanAggrementBinding(
    private val rootView: View,
    @JvmField val viewAgreementButton: Button,
    @JvmField val actionButton: Button,
    @JvmField val otpLayout: View,
    @JvmField val otpInput: EditText,
    @JvmField val verifyButton: Button,
    @JvmField val resendButton: Button
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoanAggrementBinding {
            val root = inflater.inflate(R.layout.activity_loan_aggrement, null, false)
            // otpLayout is taken as any View, but otpInput must be an EditText or the cast fails.
            return ActivityLoanAggrementBinding(
                root, root.child(R.id.view_agreement_button), root.child(R.id.action_button),
                root.child(R.id.otp_layout), root.child(R.id.otp_input), root.child(R.id.verify_button),
                root.child(R.id.resend_button)
            )
        }
    }
}
