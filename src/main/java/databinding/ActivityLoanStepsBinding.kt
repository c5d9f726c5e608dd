/*
 * Binds the KYC steps screen's layout. inflate builds the view tree without a parent and finds
 * every view by id in one pass; the screen reads the fields from then on.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.torbevex.R

/** The KYC steps screen: back button, step counter, the four step bars and a message line. */
class ActivityLoanStepsBinding(
    private val rootView: View,
    @JvmField val backButton: View,
    @JvmField val stepCounter: TextView,
    @JvmField val progressBar1: ProgressBar,
    @JvmField val progressBar2: ProgressBar,
    @JvmField val progressBar3: ProgressBar,
    @JvmField val progressBar4: ProgressBar,
    @JvmField val messageText: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoanStepsBinding {
            // Inflated detached, so the caller attaches the root.
            val root = inflater.inflate(R.layout.activity_loan_steps, null, false)
            // findViewById's results go straight into non-null parameters. Kotlin's null checks
            // therefore throw a NullPointerException here, without naming the id, when the layout
            // lacks one of these views.
            return ActivityLoanStepsBinding(
                root, root.findViewById(R.id.back_button), root.findViewById(R.id.step_counter),
                root.findViewById(R.id.progress_bar1), root.findViewById(R.id.progress_bar2),
                root.findViewById(R.id.progress_bar3), root.findViewById(R.id.progress_bar4),
                root.findViewById(R.id.message_text)
            )
        }
    }
}
