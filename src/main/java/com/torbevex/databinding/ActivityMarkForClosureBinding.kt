/*
 * Inflates activity_mark_for_closure without a parent and binds its single continue button to the
 * ConstraintLayout root.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** The mark-for-closure screen's views: [continueButton] is its continue button. */
class ActivityMarkForClosureBinding(private val rootView: ConstraintLayout, @JvmField val continueButton: MaterialButton) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMarkForClosureBinding {
            val root = inflater.inflate(R.layout.activity_mark_for_closure, null, false) as ConstraintLayout
            // With one view there is no child helper: the lookup is written out here and throws
            // the same NullPointerException with the resource name when the button is missing.
            val button = root.findViewById<MaterialButton>(R.id.mark_for_closure_continue)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.mark_for_closure_continue))
            return ActivityMarkForClosureBinding(root, button)
        }
    }
}
