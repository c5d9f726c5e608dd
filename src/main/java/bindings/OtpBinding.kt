/*
 * Turns the inflated activity_otp layout into typed fields. inflate inflates the layout with no
 * parent and hands the view to bind, which casts the root to ConstraintLayout and looks up each
 * child by id in constructor order. The constructor is private, so these two functions are the
 * only way to get an instance.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/**
 * View binding of the OTP screen (layout activity_otp): the four digit fields, the subtitle with the
 * number, the verify button (actionButton), the resend and back buttons.
 */
class OtpBinding private constructor(
    private val rootView: ConstraintLayout,
    @JvmField val tvSubtitle: TextView,
    @JvmField val otp1: EditText,
    @JvmField val otp2: EditText,
    @JvmField val otp3: EditText,
    @JvmField val otp4: EditText,
    @JvmField val actionButton: Button,
    @JvmField val resendButton: Button,
    @JvmField val backButton: ImageView
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * attachToRoot is false and there is no parent, so the caller must place getRoot() itself,
         * for example with setContentView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OtpBinding =
            bind(inflater.inflate(R.layout.activity_otp, null, false))

        /**
         * Also works on a view inflated elsewhere; a root that is not a ConstraintLayout throws
         * ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): OtpBinding = OtpBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.tv_subtitle),
            view.findViewById(R.id.otp_1),
            view.findViewById(R.id.otp_2),
            view.findViewById(R.id.otp_3),
            view.findViewById(R.id.otp_4),
            view.findViewById(R.id.action_button),
            view.findViewById(R.id.resend_button),
            view.findViewById(R.id.back_button)
        )
    }
}
