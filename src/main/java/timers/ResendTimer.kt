package timers

import android.os.CountDownTimer
import com.torbevex.ui.OTPActivity

/**
 * The OTP screen's resend countdown: it runs for the screen's resendIntervalMillis, showing the
 * seconds left on the resend button, and then enables the button again.
 */
class ResendTimer(private val activity: OTPActivity) :
    CountDownTimer(activity.resendIntervalMillis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        // +1 because integer division rounds down: 4500 ms left shows "5 sec". The count therefore
        // never shows "0 sec" before onFinish.
        activity.binding.resendButton.text = "${millisUntilFinished / 1000 + 1} sec"
    }

    override fun onFinish() {
        // Only here does the button get its label back and become enabled.
        activity.binding.resendButton.setText(com.torbevex.R.string.resend_otp)
        activity.binding.resendButton.isEnabled = true
    }
}
