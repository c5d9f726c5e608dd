/*
 * Decides the next step when the splash animation ends, and ignores start, cancel and repeat. The
 * step runs only while the activity is neither finishing nor destroyed, so a late callback cannot
 * act on a closed screen. Without a validated connection, a snackbar appears and nothing else
 * happens. With one, a device that has developer options on gets a DeveloperModeSheet instead of
 * the view model's app-message update.
 */
package app.callbacks

import android.animation.Animator
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.ui.SplashActivity
import com.torbevex.utils.DeveloperModeSheet
import com.google.android.material.snackbar.Snackbar

class SplashAnimatorListener(val activity: SplashActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        if (!activity.isFinishing && !activity.isDestroyed){
            // Connected means an internet capability that has also been validated
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            // No active network or null capabilities are treated the same as an unvalidated
            // network.
            val isConnected = if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                } ?: false
            } else false
            if (!isConnected) {
                val message = activity.resources.getString(2131952166)
                Snackbar.make(activity.binding.Z as ConstraintLayout, message, Snackbar.LENGTH_SHORT).show()
                // Returning here skips both the developer-options check and the app-message
                // update.
                return
            }
            // A missing setting reads as 0, which means disabled; any non-zero value counts as
            // enabled.
            val isDevSettingsEnabled = Settings.Global.getInt(activity.contentResolver,Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,0) != 0
            if (isDevSettingsEnabled) {
                DeveloperModeSheet().show(activity.supportFragmentManager, "DeveloperModeSheet")
            } else activity.getViewModel().updateAppMessage()
        }
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
