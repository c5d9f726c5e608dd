/*
 * Inflates activity_legal without a parent and binds its back view and four card rows, each
 * wrapped in a CardRowBinding; the root is kept as a plain View.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The legal screen's views: its four rows and the back button. */
class ActivityLegalBinding(
    private val rootView: View,
    @JvmField val cardPrivacyPolicy: CardRowBinding,
    @JvmField val cardTNC: CardRowBinding,
    @JvmField val cardLicences: CardRowBinding,
    @JvmField val cardOpenSource: CardRowBinding,
    @JvmField val ivBack: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLegalBinding {
            val root = inflater.inflate(R.layout.activity_legal, null, false)
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // Cards are passed in constructor order: privacy policy, terms, licences, open source.
            // child throws before a wrapper is built if a card is missing.
            return ActivityLegalBinding(root, CardRowBinding(child(R.id.card_privacy_policy)), CardRowBinding(child(R.id.card_tnc)),
                CardRowBinding(child(R.id.card_licences)), CardRowBinding(child(R.id.card_open_source)), child(R.id.iv_back))
        }
    }
}
