/*
 * Inflates activity_communication_preferences without a parent and binds its two switches; if
 * either is missing, it throws NullPointerException with the resource name.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The communication preferences screen's views: the email and SMS switches. */
class ActivityCommunicationPreferencesBinding(
    private val rootView: View,
    @JvmField val emailSwitch: Switch,
    @JvmField val smsSwitch: Switch
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCommunicationPreferencesBinding {
            // The root stays a plain View with no cast, so the layout's root element can be of any
            // type.
            val root = inflater.inflate(R.layout.activity_communication_preferences, null, false)
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            return ActivityCommunicationPreferencesBinding(root, child(R.id.email_switch), child(R.id.sms_switch))
        }
    }
}
