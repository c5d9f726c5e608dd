package app.callbacks

import android.view.View
import android.view.ViewGroup

/**
 * Click actions by kind. Kind 1: one option of a choice (the verify-bank screen's UPI or bank
 * details) is chosen, its siblings that are options too are not.
 */
class ClickActionListener(private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                val parent = view.parent as? ViewGroup
                if (parent != null) {
                    for (i in 0 until parent.childCount) {
                        val option = parent.getChildAt(i)
                        // Only siblings with click listeners count as options; other children,
                        // such as labels, keep their state.
                        if (option.hasOnClickListeners()) option.isSelected = false
                    }
                }
                // Set after the loop, because the loop also clears the clicked view.
                view.isSelected = true
            }
        }
    }
}
