package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The loan details screen's views that the code binds: the root and the loan account number. */
class LoanStatementDetailsBinding(private val rootView: View, @JvmField val accountNumberText: TextView) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LoanStatementDetailsBinding {
            val root = inflater.inflate(R.layout.activity_loan_statement_details, null, false)
            // There is no missing-ID check here. An absent txtLoanAccountNumber reaches the
            // non-null parameter and fails there without the ID's name.
            return LoanStatementDetailsBinding(root, root.findViewById(R.id.txtLoanAccountNumber))
        }
    }
}
