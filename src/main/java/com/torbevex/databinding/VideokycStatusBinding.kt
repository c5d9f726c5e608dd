/*
 * Binds a video KYC result view that is already inflated, rather than inflating one, to its icon,
 * its two texts and its Continue button.
 */
package com.torbevex.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The video KYC result screen's views (layout videokyc_status): status icon, texts, Continue. */
class VideokycStatusBinding(
    private val rootView: ConstraintLayout,
    @JvmField val icon: ImageView,
    @JvmField val title: TextView,
    @JvmField val subtitle: TextView,
    @JvmField val button: Button
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): VideokycStatusBinding {
            fun <T : View> child(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The root is cast first, so a root that is not a ConstraintLayout throws
            // ClassCastException before any lookup. A missing child throws NullPointerException
            // naming its id.
            return VideokycStatusBinding(view as ConstraintLayout, child(R.id.vkyc_result_icon), child(R.id.vkyc_result_title),
                child(R.id.vkyc_result_subtitle), child(R.id.vkyc_result_continue))
        }
    }
}
