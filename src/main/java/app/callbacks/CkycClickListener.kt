/*
 * Handles clicks on the CKYC screen, and the branch value given at construction picks the
 * behaviour. Branch 0 first needs a validated internet connection, and shows a snackbar when there
 * is none. Once connected, it asks the view model for an OTP with the activity's auth token, but
 * only while the submit button still shows the get-OTP label. Any other branch clears the
 * activity's fields and then makes the same request with no connectivity check.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.torbevex.R
import com.torbevex.ui.ActivityCKYC
import com.google.android.material.snackbar.Snackbar

class CkycClickListener(val activity: ActivityCKYC, val branch:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(branch){
            0 -> {
                // Connected means an internet capability that has also been validated
                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = connectivityManager.activeNetwork
                // A null active network and null capabilities both count as offline.
                val isConnected = if (network != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    capabilities?.run {
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    } ?: false
                } else false
                if (!isConnected) {
                    val message = activity.resources.getString(2131952166)
                    Snackbar.make(activity.binding.root, message, Snackbar.LENGTH_SHORT).show()
                    // Returning here means no OTP request is made while offline.
                    return
                }
                // The text comparison means that a click after the button's label has changed does
                // nothing in this branch.
                if (activity.binding.btnSubmit.text == activity.resources.getString(R.string.ckyc_get_otp)) {
                    activity.loadingDialog.x()
                    // With a null token no request is sent, and the loading dialog is closed again.
                    activity.authToken?.let { activity.viewModel.generateOTP(it) } ?: activity.loadingDialog.q()
                }
            }
            else -> {
                // Clearing runs before the loading dialog call and the request, so the fields are
                // empty however the request turns out.
                activity.clearFields()
                activity.loadingDialog.x()
                activity.authToken?.let { activity.viewModel.generateOTP(it) } ?: activity.loadingDialog.q()
            }
        }
    }
}
