package listeners

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.torbevex.ui.OTPActivity

/**
 * Moves the focus between the OTP screen's digit fields: one digit typed goes to the next field
 * (on the last one the keyboard is hidden), an emptied field goes back to the one before. The
 * same as the OTP mode of app.listeners.FieldTextWatcher, which comes into the build with the
 * Aadhaar OTP fragment its other mode needs.
 */
class OtpTextWatcher(
    private val position: Int,
    private val fields: Array<EditText>,
    private val activity: OTPActivity
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        if (editable != null && editable.length == 1) {
            if (position < fields.size - 1) {
                fields[position + 1].requestFocus()
            } else {
                val focused = activity.currentFocus
                if (focused != null) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focused.windowToken, 0)
                }
            }
        } else if (editable != null && editable.length == 0 && position > 0) {
            fields[position - 1].requestFocus()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
