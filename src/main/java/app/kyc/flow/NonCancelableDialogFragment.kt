/*
 * Builds the dialog from the shared message layout with the title hidden. The OK button is wired
 * to ActionClickListener kind 9 with this fragment.
 */
package app.kyc.flow

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.listeners.ActionClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torbevex.R

/**
 * A message (argument "message") that only its button closes; the button first runs
 * [dialogState]. Unlike MessageDialogFragment, the screen stays.
 */
class NonCancelableDialogFragment : DialogFragment() {
    /**
     * Set by the caller after construction and held only in this instance. It is not in the
     * arguments bundle.
     */
    var dialogState: (() -> Any?)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set on the fragment as well as on the built dialog, so neither Back nor an outside tap
        // closes it.
        isCancelable = false
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_message, null)
        view.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.dialog_message).text = arguments?.getString("message")
        view.findViewById<View>(R.id.dialog_ok_button).setOnClickListener(ActionClickListener(9, this))
        return MaterialAlertDialogBuilder(requireContext()).setView(view).setCancelable(false).create()
    }
}
