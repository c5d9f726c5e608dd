/*
 * Inflates activity_loan_rejection without a parent and binds the alternate apps container, its
 * title and the reapply button to the ConstraintLayout root.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The rejection screen's views: the list of other lenders' apps and the button to apply again. */
class ActivityLoanRejectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val alternateApps: LinearLayout,
    @JvmField val alternateAppsTitle: View,
    @JvmField val reapply: MaterialButton
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoanRejectionBinding {
            val root = inflater.inflate(R.layout.activity_loan_rejection, null, false) as ConstraintLayout
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // alternateAppsTitle is a plain View, so its layout element may be any view.
            // alternateApps must be a LinearLayout and reapply a MaterialButton, or the call
            // throws ClassCastException.
            return ActivityLoanRejectionBinding(root, child(R.id.alternate_apps), child(R.id.alternate_apps_title), child(R.id.reapply))
        }
    }
}
