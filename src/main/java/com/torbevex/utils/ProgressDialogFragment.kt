package com.torbevex.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A progress dialog that the user cannot dismiss; its layout is the argument "layout_id".
 */
class ProgressDialogFragment : DialogFragment() {

    /**
     * Not cancelable from creation on, so the dialog is never closable by back or outside touch,
     * even after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    /**
     * The caller must set arguments with "layout_id": requireArguments throws without them, and a
     * missing key reads as 0, which is no layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt("layout_id"), container, false)
}
