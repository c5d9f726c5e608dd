package callbacks

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.torbevex.ui.ActivityPaymentFailure
import com.torbevex.ui.ActivityPaymentSuccess
import com.torbevex.ui.ActivityRepayment

/**
 * The app's own result callbacks (a merged class: [kind] picks one). Kind 3: the repayment
 * dashboard's payment: paid (RESULT_OK) opens the payment success screen, anything else the
 * failure screen with the payment app's message.
 */
class PaymentResultCallback(@JvmField val kind: Int, @JvmField val target: Any) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            3 -> {
                val repayment = target as ActivityRepayment
                repayment.loadingDialog.q()
                // Re-enabled first, so a return to the dashboard allows another attempt.
                repayment.binding.payButton.isEnabled = true
                // Any code but RESULT_OK, cancellation included, opens the failure screen.
                val screen = if (result.resultCode == Activity.RESULT_OK) ActivityPaymentSuccess::class.java else ActivityPaymentFailure::class.java
                // The message is null when the result has no data or no message extra.
                repayment.startActivity(Intent(repayment, screen).putExtra("message", result.data?.getStringExtra("message")))
            }
        }
    }
}
