/*
 * Handles clicks on the permission screen. Kind 0 calls finishAffinity, which finishes this
 * activity and the activities below it in the task that share its affinity. Any other kind acts as
 * a continue button that runs its checks in a fixed order. First the active network must report
 * both internet and validated capabilities. Then the policy checkbox must be ticked. Finally no
 * permission request may already be running. Only then does it ask the activity for the next
 * permission, and each failed check before that shows a short snackbar.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.R
import com.torbevex.ui.PermissionActivity
import com.google.android.material.snackbar.Snackbar

class PermissionClickListener(
    private val activity: PermissionActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {

            0 -> {
                activity.finishAffinity()
            }

            else -> {
                // continue only with a validated internet connection and the checkbox ticked
                val cm =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = cm.activeNetwork
                val caps = network?.let { cm.getNetworkCapabilities(it) }
                // A missing active network or missing capabilities yields null, and the == true
                // test turns that null into false, so it counts as offline.
                val isConnected = caps?.let {
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                } == true

                if (!isConnected) {
                    val message = activity.getResources().getString(R.string.enable_internet)
                    val parentLayout = activity.binding.root as ConstraintLayout
                    Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show()
                } else {
                    if (!activity.binding.policyCheckbox.isChecked) {
                        val message = activity.getResources().getString(R.string.accept_terms)
                        val layout = activity.binding.root as ConstraintLayout
                        Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show()
                    } else if (!activity.isRequestingPermissions) {
                        activity.requestNextPermission()
                    }
                }
            }
        }
    }
}
