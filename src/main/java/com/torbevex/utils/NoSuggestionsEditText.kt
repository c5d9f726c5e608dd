package com.torbevex.utils

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText

class NoSuggestionsEditText(
    context: Context,
    attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    /**
     * These settings together keep the keyboard, autofill and clipboard from offering or inserting
     * stored text.
     */
    init {
        // Disable long-press and text selection
        isLongClickable = false
        setTextIsSelectable(false)

        // Disable autofill for this view
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        setAutofillHints(null)

        // Set input flags that prevent suggestions
        inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                // The phone class limits the keyboard to digits and dial symbols.
                InputType.TYPE_CLASS_PHONE

        // Additional IME options
        imeOptions = EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING
    }

    /**
     * Also declared here so autofill services see no fillable value even if the importance flag is
     * changed.
     */
    override fun getAutofillType(): Int {
        return View.AUTOFILL_TYPE_NONE
    }

    // Block paste actions from the context menu
    override fun onTextContextMenuItem(id: Int): Boolean {
        // Returning false reports the paste as unhandled, so nothing is inserted; other menu items
        // behave normally.
        return if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            false // Block paste
        } else {
            super.onTextContextMenuItem(id)
        }
    }

    // Disable suggestions
    override fun isSuggestionsEnabled(): Boolean {
        return false
    }
}
