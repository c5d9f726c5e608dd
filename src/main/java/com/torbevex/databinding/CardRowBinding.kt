package com.torbevex.databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** One tappable row of the profile, help and legal screens (a single view). */
class CardRowBinding(private val rootView: View) : ViewBinding {
    /**
     * The row is its own root; no child views are bound.
     */
    override fun getRoot(): View = rootView
}
