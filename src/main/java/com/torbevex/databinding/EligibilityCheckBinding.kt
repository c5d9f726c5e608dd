/*
 * Inflates the eligibility check layout and holds its Apply now button.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The eligibility check screen's views: its Apply now button. */
class EligibilityCheckBinding(
    private val rootView: View,
    @JvmField val btnApplyNow: MaterialButton
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): EligibilityCheckBinding {
            val root = inflater.inflate(R.layout.activity_eligibility_check, null, false)
            // If the button is missing, inflation stops with a NullPointerException that names the
            // id's resource, in the form package:id/btn_apply_now.
            return EligibilityCheckBinding(root, root.findViewById(R.id.btn_apply_now)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.btn_apply_now)))
        }
    }
}
