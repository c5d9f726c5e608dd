/*
 * Inflates activity_help without a parent and binds the back view and two card rows, each card
 * wrapped in a CardRowBinding.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The help screen's views: the FAQ and contact-us rows and the back button. */
class ActivityHelpBinding(
    private val rootView: View,
    @JvmField val cardFAQ: CardRowBinding,
    @JvmField val cardContactUs: CardRowBinding,
    @JvmField val ivBack: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityHelpBinding {
            val root = inflater.inflate(R.layout.activity_help, null, false)
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // child runs before each CardRowBinding is made, so a missing card throws with its
            // resource name before any wrapper is built.
            return ActivityHelpBinding(root, CardRowBinding(child(R.id.card_faq)), CardRowBinding(child(R.id.card_contact_us)), child(R.id.iv_back))
        }
    }
}
