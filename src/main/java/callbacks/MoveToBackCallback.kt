package callbacks

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * The app's own back-press callback, by kind. Kind 3, the video KYC start screen: back leaves the
 * app in the background, as the other KYC steps do, instead of going back to the previous step.
 */
class MoveToBackCallback(private val activity: Activity, private val kind: Int) : OnBackPressedCallback(true) {
    /**
     * Enabled from construction, so kinds other than 3 take back presses and do nothing. With
     * true, the task moves back even when this activity is not its root.
     */
    override fun handleOnBackPressed() {
        when (kind) {
            3 -> activity.moveTaskToBack(true)
        }
    }
}
