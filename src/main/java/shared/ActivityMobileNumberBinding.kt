/*
 * Binds the mobile number screen. inflate makes the layout and passes it to bind, which can also
 * bind a tree inflated elsewhere. The private constructor leaves these two as the only ways to
 * make a binding.
 */
package shared

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.torbevex.R
import com.torbevex.utils.NoSuggestionsEditText

/**
 * View binding of the mobile number screen (layout activity_mobile_number): the consent checkbox,
 * the number field and the Next button.
 */
class ActivityMobileNumberBinding private constructor(
    private val rootView: ConstraintLayout,
    @JvmField val checkboxConfirm: CheckBox,
    @JvmField val mobileNumberInput: NoSuggestionsEditText,
    @JvmField val nextButton: Button
) : ViewBinding {

    /**
     * Typed as ConstraintLayout, the root type that bind requires.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMobileNumberBinding =
            bind(inflater.inflate(R.layout.activity_mobile_number, null, false))

        /**
         * The cast throws ClassCastException when the root is not a ConstraintLayout. Each view is
         * then found by id anywhere below the root.
         */
        @JvmStatic
        fun bind(view: View): ActivityMobileNumberBinding = ActivityMobileNumberBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.checkbox_confirm),
            view.findViewById(R.id.mobile_number_input),
            view.findViewById(R.id.next_button)
        )
    }
}
