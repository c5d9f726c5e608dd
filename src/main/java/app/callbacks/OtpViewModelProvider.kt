/*
 * Hands out the OTP activity's default view-model factory (branch 0), view-model store (1) or
 * default creation extras (any other).
 */
package app.callbacks

import com.torbevex.ui.OTPActivity

class OtpViewModelProvider(private val activity: OTPActivity, private val branch: Int) : () -> Any {
    override fun invoke(): Any {
        return when (branch) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
