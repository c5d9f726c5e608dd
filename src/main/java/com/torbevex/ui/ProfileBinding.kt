/*
 * Hand-written view binding for activity_profile. inflate builds the root without a parent, finds
 * every view by ID, wraps the eight option rows in CardRowBinding and passes them all to the
 * constructor. The fields are @JvmField, so Java callers read them as plain fields.
 */
package com.torbevex.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torbevex.R
import com.torbevex.databinding.CardRowBinding

/**
 * The profile screen's views: the customer's initials, name, email and phone, the eight menu rows,
 * the text button, the back icon and the app version.
 */
class ProfileBinding(
    private val rootView: View,
    @JvmField val initialsText: TextView,
    @JvmField val nameText: TextView,
    @JvmField val emailText: TextView,
    @JvmField val phoneText: TextView,
    @JvmField val firstOption: CardRowBinding,
    @JvmField val secondOption: CardRowBinding,
    @JvmField val thirdOption: CardRowBinding,
    @JvmField val fourthOption: CardRowBinding,
    @JvmField val fifthOption: CardRowBinding,
    @JvmField val sixthOption: CardRowBinding,
    @JvmField val seventhOption: CardRowBinding,
    @JvmField val eighthOption: CardRowBinding,
    @JvmField val textButton: View,
    @JvmField val iconButton: View,
    @JvmField val versionText: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ProfileBinding {
            // The root is inflated detached, with no parent, and is returned for whoever shows it
            // to attach.
            val root = inflater.inflate(R.layout.activity_profile, null, false)
            // Fails at inflate time when a view is absent: the exception names the resource, for
            // example "Missing required view with ID: com.torbevex:id/version_text".
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // Each row's root view goes through the same missing-view check before CardRowBinding
            // wraps it.
            fun row(id: Int) = CardRowBinding(child(id))
            // The arguments must follow the constructor's parameter order exactly; many share a
            // type, so a swap would still compile.
            return ProfileBinding(
                root, child(R.id.initials_text), child(R.id.name_text), child(R.id.email_text), child(R.id.phone_text),
                row(R.id.first_option), row(R.id.second_option), row(R.id.third_option), row(R.id.fourth_option),
                row(R.id.fifth_option), row(R.id.sixth_option), row(R.id.seventh_option), row(R.id.eighth_option),
                child(R.id.text_button), child(R.id.icon_button), child(R.id.version_text)
            )
        }
    }
}
