/*
 * Hands out the payment-success activity's default view-model factory (branch 0), view-model store
 * (1) or default creation extras (any other).
 */
package app.callbacks

import com.torbevex.ui.ActivityPaymentSuccess

class PaymentSuccessViewModelProvider(private val success: ActivityPaymentSuccess, private val branch: Int) : () -> Any {
    override fun invoke(): Any {
        return when (branch) {
            0 -> success.defaultViewModelProviderFactory
            1 -> success.viewModelStore
            else -> success.defaultViewModelCreationExtras
        }
    }
}
