package app.kyc.flow

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.callbacks.DialogButtonClickListener
import app.callbacks.SplashActions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torbevex.R

/**
 * The update dialog. "Update now" runs [primaryAction] and "Later" [retryCallback], each through
 * DialogButtonClickListener, which then dismisses the dialog. A forced update (argument "force")
 * has no "Later". It can't be dismissed otherwise.
 */
class UpdateAppFragment : DialogFragment() {
    @JvmField
    var primaryAction: SplashActions? = null

    @JvmField
    var retryCallback: Function0<Unit>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing arguments bundle or "force" key reads as false, so the dialog then offers a
        // soft update.
        val force = arguments?.getBoolean("force") ?: false
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_update_app, null)
        view.findViewById<TextView>(R.id.update_message)
            .setText(if (force) R.string.update_message_force else R.string.update_message_soft)
        // Id 1 routes to primaryAction and id 0 to retryCallback. The listener dismisses the
        // dialog after either one.
        view.findViewById<View>(R.id.update_now_button).setOnClickListener(DialogButtonClickListener(this, 1))
        view.findViewById<View>(R.id.update_later_button).apply {
            // GONE rather than INVISIBLE, so a forced update shows only one button and leaves no
            // gap.
            visibility = if (force) View.GONE else View.VISIBLE
            setOnClickListener(DialogButtonClickListener(this@UpdateAppFragment, 0))
        }
        // Both this flag and the dialog's flag are set, so back presses and outside taps never
        // close the dialog and the buttons are the only exit.
        isCancelable = false
        return MaterialAlertDialogBuilder(requireContext()).setView(view).setCancelable(false).create()
    }
}
