/*
 * Shows each bank account as a radio button and keeps the one chosen row's position in selected. A
 * tap moves the choice and redraws only the old and new rows, and selectedAccount reads the
 * account at that position.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.torbevex.R
import com.torbevex.models.BankDetailInnerResponse

/**
 * The customer's bank accounts on the bank list screen, one to choose ([selected], -1 while none
 * is chosen).
 */
class BankListAdapter(private val accounts: List<BankDetailInnerResponse>) :
    RecyclerView.Adapter<BankListAdapter.Holder>() {

    var selected = -1

    /** The chosen account, or null. */
    fun selectedAccount(): BankDetailInnerResponse? = accounts.getOrNull(selected)

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bank_account, parent, false) as RadioButton)

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = accounts[position]
        holder.button.text = listOfNotNull(account.bankName, account.maskedAccountNumber, account.maskedIfsc).joinToString("  ")
        // The checked state is set from selected on every bind, so a recycled button drops a check
        // left from its earlier row.
        holder.button.isChecked = position == selected
        holder.button.setOnClickListener {
            val before = selected
            // The position is read when the click happens rather than captured at bind time. For
            // example, tapping row 2 while row 0 is chosen sets selected to 2, then rebinds rows 0
            // and 2.
            selected = holder.bindingAdapterPosition
            // Skipped while nothing was chosen, because -1 is no row.
            if (before >= 0) notifyItemChanged(before)
            notifyItemChanged(selected)
        }
    }
}
