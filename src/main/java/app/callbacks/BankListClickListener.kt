package app.callbacks

import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import com.torbevex.models.ExistingAccount
import com.torbevex.ui.ActivityBankList
import com.torbevex.ui.ActivityVerifyBank

/**
 * The bank list screen's clicks: kind 0 (the action button) sends the chosen account for
 * verification; kind 1 (add an account) opens the screen that adds one.
 */
class BankListClickListener(
    private val list: ActivityBankList,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val account = list.adapter?.selectedAccount()
                // This refuses both a missing choice and an account with no masked number.
                // selectedAccount is also null while no adapter is set.
                if (account?.maskedAccountNumber == null) {
                    Snackbar.make(view, R.string.choose_bank_account, Snackbar.LENGTH_SHORT).show()
                    return
                }
                // Without a token the tap does nothing: no message is shown and the button stays
                // enabled.
                val token = list.authToken ?: return
                // Disabled before the request goes out, so a second tap cannot send the account
                // again.
                view.isEnabled = false
                list.loadingDialog.x()
                list.getViewModel().initiatePanny(token, ExistingAccount("EXISTING", account.maskedAccountNumber))
            }
            else -> {
                // Enabled again when the list comes back to the front
                view.isEnabled = false
                list.startActivity(Intent(list, ActivityVerifyBank::class.java))
            }
        }
    }
}
