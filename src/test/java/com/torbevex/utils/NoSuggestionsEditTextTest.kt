/*
 * Checks that a NoSuggestionsEditText turns off text suggestions, autofill, pasting and
 * long-click.
 */
package com.torbevex.utils

import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.View
import com.torbevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoSuggestionsEditTextTest {

    @Test
    fun offersNoSuggestionsAutofillOrPaste() {
        // A themed context, because the view is built without an activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TorbeVex)
        val view = NoSuggestionsEditText(context, null)

        assertFalse(view.isSuggestionsEnabled)
        // inputType packs a class and flags into one int, so the flag is tested with a bitmask.
        assertTrue(view.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS != 0)
        assertEquals(View.AUTOFILL_TYPE_NONE, view.autofillType)
        assertFalse(view.onTextContextMenuItem(android.R.id.paste))
        assertFalse(view.isLongClickable)
    }
}
