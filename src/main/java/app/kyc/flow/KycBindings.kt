/*
 * View bindings for the KYC step layouts. Each class looks up its layout's views once, when it is
 * built, and exposes them as fields. Its companion inflate builds the layout without attaching it
 * and wraps it. Because the shared private inflate passes false for attach, the parent only
 * supplies layout parameters, and the fragment returns getRoot from onCreateView.
 */
package app.kyc.flow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torbevex.R

// The views of the KYC step fragments, one binding for each layout.

private fun inflate(inflater: LayoutInflater, parent: ViewGroup?, layout: Int): View =
    inflater.inflate(layout, parent, false)

/** PAN: entered (input, consent) or shown for confirmation (input and holder's name). */
class FragmentKycDataBinding(private val rootView: View) : ViewBinding {
    // Each lookup runs once, in the constructor. Because the fields are non-null, an id missing
    // from the layout throws as soon as the binding is built.
    @JvmField val title: TextView = rootView.findViewById(R.id.pan_title)
    @JvmField val inputText: EditText = rootView.findViewById(R.id.input_text)
    @JvmField val panName: TextView = rootView.findViewById(R.id.pan_name)
    @JvmField val consentCheckBox: CheckBox = rootView.findViewById(R.id.consent_check_box)
    @JvmField val actionButton: Button = rootView.findViewById(R.id.action_button)
    // The view the binding was built from, which the fragment returns as its own view.
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Called from onCreateView with the fragment's container, which may be null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentKycDataBinding(inflate(inflater, parent, R.layout.fragment_kyc_data))
    }
}

/** Aadhaar number and captcha. */
class FragmentOkycInitBinding(private val rootView: View) : ViewBinding {
    @JvmField val aadhaarInput: EditText = rootView.findViewById(R.id.aadhaar_input)
    @JvmField val captchaView: ImageView = rootView.findViewById(R.id.captcha_view)
    @JvmField val refreshCaptcha: TextView = rootView.findViewById(R.id.refresh_captcha)
    @JvmField val captchaInput: EditText = rootView.findViewById(R.id.captcha_input)
    @JvmField val errorText: TextView = rootView.findViewById(R.id.error_text)
    @JvmField val submitButton: Button = rootView.findViewById(R.id.submit_button)
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentOkycInitBinding(inflate(inflater, parent, R.layout.fragment_okyc_init))
    }
}

/** The Aadhaar OTP, one field for each digit. */
class FragmentOkycAuthenticateBinding(private val rootView: View) : ViewBinding {
    /**
     * Takes every child of the otp_fields row, in order, and casts each to EditText. The list's
     * size is therefore the row's child count, and a child that is not an EditText makes the cast
     * throw. For example, a row of six fields gives indexes 0 to 5.
     */
    @JvmField val otpFields: List<EditText> = rootView.findViewById<LinearLayout>(R.id.otp_fields)
        .let { row -> (0 until row.childCount).map { row.getChildAt(it) as EditText } }
    /**
     * A separate view from the verify button, so progress and the button can be shown or hidden
     * independently.
     */
    @JvmField val processing: ProgressBar = rootView.findViewById(R.id.processing)
    @JvmField val verifyButton: Button = rootView.findViewById(R.id.verify_button)
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentOkycAuthenticateBinding(inflate(inflater, parent, R.layout.fragment_okyc_authenticate))
    }
}

/** The Aadhaar details, to confirm or refuse. */
class FragmentAadhaarDetailsBinding(private val rootView: View) : ViewBinding {
    @JvmField val aadhaarName: TextView = rootView.findViewById(R.id.aadhaar_name)
    @JvmField val aadhaarNumber: TextView = rootView.findViewById(R.id.aadhaar_number)
    @JvmField val btnNext: Button = rootView.findViewById(R.id.btn_next)
    /**
     * Typed as TextView rather than Button, so any TextView in the layout fits this id, a Button
     * included.
     */
    @JvmField val btnAadhaarIssueDate: TextView = rootView.findViewById(R.id.btn_aadhaar_issue_date)
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentAadhaarDetailsBinding(inflate(inflater, parent, R.layout.fragment_aadhaar_details))
    }
}

/** Name, gender, email (verified) and save. */
class FragmentPersonalDetailsBinding(private val rootView: View) : ViewBinding {
    @JvmField val nameInput: EditText = rootView.findViewById(R.id.name_input)
    /**
     * A Spinner, so the gender is picked from its adapter's entries rather than typed.
     */
    @JvmField val genderInput: Spinner = rootView.findViewById(R.id.gender_input)
    @JvmField val emailInput: EditText = rootView.findViewById(R.id.email_input)
    @JvmField val verifyEmailButton: Button = rootView.findViewById(R.id.verify_email_button)
    /**
     * Lives beside the email field, so the verification outcome can be shown without leaving the
     * form.
     */
    @JvmField val statusText: TextView = rootView.findViewById(R.id.status_text)
    @JvmField val saveButton: Button = rootView.findViewById(R.id.save_button)
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentPersonalDetailsBinding(inflate(inflater, parent, R.layout.fragment_personal_details))
    }
}

/** The DigiLocker redirect. */
class FragmentCaptchaBinding(private val rootView: View) : ViewBinding {
    /**
     * The only view this layout exposes; the fragment keys its return check on this button being
     * disabled.
     */
    @JvmField val openButton: Button = rootView.findViewById(R.id.open_button)
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Same pattern as the other bindings: inflated unattached, then wrapped around the root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentCaptchaBinding(inflate(inflater, parent, R.layout.fragment_captcha))
    }
}
