package app.listeners

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.kyc.flow.OkycAuthenticateFragment
import com.torbevex.ui.OTPActivity
import com.google.android.material.textfield.TextInputLayout

// Mode 0 tracks a TextInputLayout's field; other modes move focus between OTP digit fields.
class FieldTextWatcher : TextWatcher {
    /**
     * In mode 0 this holds the field's last seen line count. In other modes it is this field's
     * index in the target collection.
     */
    val mode: Int
    var position: Int
    val target: Any?
    val owner: Any?

    constructor(position: Int, mode: Int, target: Any?, owner: Any?) {
        this.mode = mode
        this.position = position
        this.target = target
        this.owner = owner
    }

    /**
     * Mode 0 starts from the field's current line count, so the first text change is compared with
     * the layout as it was at construction.
     */
    constructor(parent: TextInputLayout, inputField: EditText) {
        this.mode = 0
        this.owner = parent
        this.target = inputField
        this.position = inputField.lineCount
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            /* Left out: mode 0 is material's own text watcher of TextInputLayout, whose members are
             internal to that library; nothing in the app makes it (the TextInputLayout constructor).
            0 -> {
                val inputLayout = owner as TextInputLayout

                inputLayout.w(!inputLayout.y1, false)

                if (inputLayout.l0)
                    inputLayout.p(editable)

                if (inputLayout.t0)
                    inputLayout.x(editable)

                val editText = target as EditText
                val lineCount = editText.lineCount

                // Runs only when the line count changes. Shrinking (for example from 3 lines to 2)
                // sets minimumHeight back to inputLayout.r1 if it differs. Growing only records
                // the new count.
                if (lineCount != position) {
                    // Restore the original minimum height once the text shrinks again
                    if (lineCount < position && inputLayout.r1 != editText.minimumHeight)
                        editText.minimumHeight = inputLayout.r1
                    position = lineCount
                }
            }

            */
            1 -> {
                // Unchecked cast: a list of the wrong element type fails only when an element is
                // read.
                val list = target as List<EditText>
                // Exactly one character moves to the next field, and an emptied field moves back.
                // Pasting several characters leaves focus where it is.
                if (editable != null && editable.length == 1 && position < list.size - 1) {
                    list[position + 1].requestFocus()
                } else if (editable != null && editable.length == 0 && position > 0) {
                    list[position - 1].requestFocus()
                } else if (position == list.size - 1) {
                    val okycAuthenticateFragment = owner as OkycAuthenticateFragment

                    val activity = okycAuthenticateFragment.requireActivity()

                    val currentFocusedView = activity.currentFocus
                    // The keyboard is hidden only when some view has focus, because its window
                    // token is needed.
                    if (currentFocusedView != null) {
                        val inputMethodManager =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                    }
                }
            }

            else -> {
                val fields = target as Array<EditText>
                // Here the keyboard is hidden only when the last field gets exactly one character.
                // Emptying the first field does nothing.
                if (editable != null && editable.length == 1) {
                    if (position < fields.size - 1)
                        fields[position + 1].requestFocus()
                    else {
                        val otpActivity = owner as OTPActivity

                        val currentFocusedView = otpActivity.currentFocus
                        if (currentFocusedView != null) {
                            val inputMethodManager =
                                otpActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                        }
                    }
                } else if (editable != null && editable.length == 0 && position > 0)
                    fields[position - 1].requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
