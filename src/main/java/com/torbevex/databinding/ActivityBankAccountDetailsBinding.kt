/*
 * Inflates activity_bank_account_details without a parent, looks up its six inputs by id and hands
 * them, with the root, to the constructor. The class does not implement ViewBinding, so
 * rootLayout, not getRoot(), is the way to reach the root.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.R

/** View binding of the bank account details screen (layout activity_bank_account_details). */
class ActivityBankAccountDetailsBinding(
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val bankNameInput: AutoCompleteTextView,
    @JvmField val accountNumberInput: EditText,
    @JvmField val confirmAccountNumberInput: EditText,
    @JvmField val ifscCodeInput: EditText,
    @JvmField val confirmationCheckBox: CheckBox,
    @JvmField val submitButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBankAccountDetailsBinding {
            // The root must be a ConstraintLayout; any other root type throws ClassCastException
            // here.
            val root = inflater.inflate(R.layout.activity_bank_account_details, null, false) as ConstraintLayout
            // Unlike the other bindings here, these lookups go straight to findViewById, with no
            // helper that names a missing resource.
            return ActivityBankAccountDetailsBinding(
                root,
                root.findViewById(R.id.bank_name_input),
                root.findViewById(R.id.account_number_input),
                root.findViewById(R.id.confirm_account_number_input),
                root.findViewById(R.id.ifsc_code_input),
                root.findViewById(R.id.confirmation_check_box),
                root.findViewById(R.id.submit_button)
            )
        }
    }
}
