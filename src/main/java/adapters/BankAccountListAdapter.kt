package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbevex.R
import com.torbevex.models.BankDetailInnerResponse

/**
 * A list of the customer's bank accounts, each as bank, IFSC and account number; [kind] 2 is the
 * bank accounts screen's.
 */
class BankAccountListAdapter(private var accounts: List<BankDetailInnerResponse>, val kind: Int) :
    RecyclerView.Adapter<BankAccountListAdapter.Holder>() {

    /**
     * The row layout's root must be a TextView; the cast in onCreateViewHolder fails otherwise.
     */
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Replaces the shown accounts. */
    fun updateList(list: List<BankDetailInnerResponse>) {
        accounts = list
        /**
         * Any row may have changed, so every row is redrawn.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_account, parent, false) as TextView)

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = accounts[position]
        // Null fields are left out rather than shown blank: an account with no IFSC shows only
        // bank name and account number, two spaces apart.
        holder.text.text = listOfNotNull(account.bankName, account.maskedIfsc, account.maskedAccountNumber).joinToString("  ")
    }
}
