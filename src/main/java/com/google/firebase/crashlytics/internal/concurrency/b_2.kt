package com.google.firebase.crashlytics.internal.concurrency

/**
 * The app's own callbacks of message dialogs under this name (a merged class: [kind] picks one).
 * Kind 10: the splash's server-down notice, whose button only closes the screen (the dialog does
 * that itself), so the callback does nothing more; kind 3 likewise for the CKYC screen's OTP error,
 * 4 the repayment's closure-amount notice, 7 the loan details' error, 9 the OTP screen's resend
 * error and 11 the loan history's.
 */
class b_2(@JvmField val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Every listed kind does nothing, and an unlisted kind also does nothing, without
            // error.
            3, 4, 7, 9, 10, 11 -> Unit
        }
    }
}
