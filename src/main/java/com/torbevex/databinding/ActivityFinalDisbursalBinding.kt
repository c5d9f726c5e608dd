/*
 * Inflates activity_final_disbursal without a parent and finds its five views through child, which
 * throws with the missing view's resource name. It then builds the binding around the
 * ConstraintLayout root.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/**
 * The final disbursal screen's views: the approved and processing animations, the status text,
 * the processing mark and the continue button.
 */
class ActivityFinalDisbursalBinding(
    private val rootView: ConstraintLayout,
    @JvmField val lavApproved: View,
    @JvmField val lavIsProcessing: View,
    @JvmField val tvContent: TextView,
    @JvmField val ivReject: ImageView,
    @JvmField val btContinue: MaterialButton
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityFinalDisbursalBinding {
            val root = inflater.inflate(R.layout.activity_final_disbursal, null, false) as ConstraintLayout
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // The two animation views are typed as plain View, so the layout can use any view
            // class for them. The other three must be a TextView, an ImageView and a
            // MaterialButton, or the call fails with ClassCastException.
            return ActivityFinalDisbursalBinding(root, child(R.id.lav_approved), child(R.id.lav_is_processing),
                child(R.id.tv_content), child(R.id.iv_reject), child(R.id.bt_continue))
        }
    }
}
