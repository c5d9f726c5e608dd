/*
 * Shows a message dialog that cannot be dismissed; its OK button runs an optional callback and
 * then finishes the host activity. newInstance stores the title and message in arguments, and
 * onCreate reads them back before onCreateDialog builds the view. The click handler runs the
 * callback held on the instance.
 */
package com.torbevex.utils

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torbevex.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MessageDialogFragment : DialogFragment() {
    private var messageTitle: String = ""
    private var message: String = ""
    /**
     * Kept only on the instance, not in arguments. A fragment recreated by the system has a null
     * callback, so OK then only finishes the activity.
     */
    var callback: (() -> Any?)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflate the layout
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_message, null)

        // Set up views
        val titleView = view.findViewById<TextView>(R.id.dialog_title)
        val messageView = view.findViewById<TextView>(R.id.dialog_message)
        val okButton = view.findViewById<Button>(R.id.dialog_ok_button)
        
        titleView.text = messageTitle
        messageView.text = message

        // Handle positive button click
        okButton.setOnClickListener {
            callback?.invoke()
            // Runs after the callback, so the callback executes while the activity still exists.
            activity?.finish()
        }

        // Together with the builder flag, this stops back presses and outside touches from closing
        // the dialog; only OK does.
        isCancelable = false

        // Build dialog
        return MaterialAlertDialogBuilder(requireContext()).apply {
            setView(view)
            setCancelable(false)
        }.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Retrieve attempt information from arguments

            getInt("attemptsLeft")
            // Missing keys give empty text rather than null.
            message = getString("message") ?: ""
            messageTitle = getString("messageTitle") ?: ""
            getInt("currentAttempt")

        }
    }

    companion object {
        fun newInstance(
            attemptsLeft: Int,
            currentAttempt: Int,
            message: String,
            messageTitle: String,
            onRetryClick: () -> Unit
        ): MessageDialogFragment = MessageDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("attemptsLeft", attemptsLeft)
                putString("message", message)
                putString("messageTitle", messageTitle)
                putInt("currentAttempt", currentAttempt)
            }
            // onRetryClick is what the OK button will call.
            callback = onRetryClick
        }
    }
}
