package stubs.payment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * STAND-IN FOR THE UPI PAYMENT APP (in.phonepe.app) AND ITS PAYMENT GATEWAY, which no machine here
 * has: installed on the Robolectric device, it takes the upi://pay request a screen starts and
 * answers it. It answers cancelled (unpaid) unless a test's own call [setPaid] made the next
 * payment paid; then it tells the backend stand-in that the order is paid (POST payin/callback,
 * as a gateway tells the lender) and answers RESULT_OK.
 */
object UpiPaymentStandIn {
    const val PACKAGE = "in.phonepe.app"
    private var paid = false

    /** A test's own call: the next payment is paid. */
    fun setPaid() {
        paid = true
    }

    /** Installs the app on the device: it handles upi://pay links. */
    fun install(context: Context) {
        val component = ComponentName(PACKAGE, "$PACKAGE.UpiPayActivity")
        val packages = shadowOf(context.packageManager)
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
    }

    /** The payment that [activity] asked for, if one waits (other screens it started are passed over). */
    fun request(activity: Activity): ShadowActivity.IntentForResult? {
        val started = shadowOf(activity)
        while (true) {
            val next = started.peekNextStartedActivityForResult() ?: return null
            if (next.requestCode >= 0 && link(next.intent)?.scheme == "upi") return next
            started.nextStartedActivityForResult
        }
    }

    /** Answers the payment that [activity] asked for; the order is its `tr`. */
    fun answer(activity: Activity, backendUrl: String) {
        val started = request(activity) ?: throw IllegalStateException("No payment was asked for")
        shadowOf(activity).nextStartedActivityForResult
        val link = link(started.intent)!!
        val result = if (paid) {
            paid = false
            notifyPaid(backendUrl, link.getQueryParameter("tr"))
            Activity.RESULT_OK to Intent().putExtra("Status", "SUCCESS").putExtra("txnRef", link.getQueryParameter("tr"))
        } else {
            Activity.RESULT_CANCELED to Intent().putExtra("message", "Payment Cancelled")
        }
        shadowOf(activity).receiveResult(started.intent, result.first, result.second)
    }

    private fun link(intent: Intent): Uri? = intent.data

    private fun notifyPaid(backendUrl: String, reference: String?) {
        val connection = URL(backendUrl + "payin/callback").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("{\"transactionReferenceId\":\"$reference\",\"status\":\"SUCCESS\"}".toByteArray()) }
        check(connection.responseCode == 200) { "The backend refused the payment notice" }
    }
}
