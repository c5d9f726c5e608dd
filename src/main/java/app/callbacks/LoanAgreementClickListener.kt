/*
 * Handles taps on the loan agreement screen, with the behaviour chosen by the action code given at
 * construction. Action 0 first checks that the active network has validated internet access. It
 * then calls loadingDialog.x() and asks the view model to generate an OTP, but only when the
 * action button shows the next-button text. Any other code resets the OTP state and requests a new
 * OTP without the network check.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.torbevex.R
import com.torbevex.ui.LoanAggrementActivity
import com.google.android.material.snackbar.Snackbar

class LoanAgreementClickListener(private val activity: LoanAggrementActivity,
                                 private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = cm.activeNetwork                    // Returns null if no network active
                val capabilities =
                    if (network != null) cm.getNetworkCapabilities(network) else null  // Returns null if network does not exist
                // Both capabilities are required, because INTERNET alone does not mean the
                // connection passed the system's validation check.
                val isNetworkValidated =
                    capabilities != null &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

                if (!isNetworkValidated) {
                    val noNetworkMessage = activity.resources.getString(R.string.no_internet_error)
                    Snackbar.make(
                        activity.binding.root, noNetworkMessage, Snackbar.LENGTH_SHORT
                    ).show()
                } else {
                    val text = activity.binding.actionButton.text
                    // Any other button label makes the tap do nothing, even on a validated
                    // network.
                    if (text == activity.resources.getString(R.string.next_button_text)) {
                        activity.loadingDialog.x()

                        // Without an auth token no request is made, so loadingDialog.q() is called
                        // here instead.
                        activity.authToken?.let { activity.viewModel.generateOTP(it) } ?: activity.loadingDialog.q()
                    }
                }
            }

            else -> {
                activity.resetOtpState()

                // Let the ViewModel handle the API call
                activity.loadingDialog.x()
                activity.authToken?.let { activity.viewModel.generateOTP(it) } ?: activity.loadingDialog.q()
            }
        }

    }

}
