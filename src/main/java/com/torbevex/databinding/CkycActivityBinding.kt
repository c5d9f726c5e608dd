/*
 * Holds the CKYC screen's views so activity code can reach them directly. inflate builds the
 * layout, finds the OTP field, the consent box and its text, and the three buttons by id, and
 * hands them to the constructor.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The CKYC screen: the OTP, the consent and its text, the send, verify and resend buttons. */
class CkycActivityBinding(
    private val rootView: View,
    @JvmField val etOtp: EditText,
    @JvmField val cbTerms: CheckBox,
    @JvmField val txtConsent: TextView,
    @JvmField val btnSubmit: Button,
    @JvmField val btnVerifyOtp: Button,
    @JvmField val btnResendOtp: Button
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CkycActivityBinding {
            // No parent is given and attachToRoot is false, so the root comes back detached, ready
            // for setContentView.
            val root = inflater.inflate(R.layout.ckyc_activity, null, false)
            // Each id is looked up in the new root and passed in the constructor's order.
            return CkycActivityBinding(
                root, root.findViewById(R.id.et_otp), root.findViewById(R.id.cb_terms),
                root.findViewById(R.id.txt_consent), root.findViewById(R.id.btn_submit),
                root.findViewById(R.id.btn_verify_otp), root.findViewById(R.id.btn_resend_otp)
            )
        }
    }
}
