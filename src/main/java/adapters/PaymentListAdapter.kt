package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbevex.R
import com.torbevex.models.PaymentItem
import com.torbevex.models.PermissionItem

/**
 * The app's list adapter, merged: [kind] picks the list. Kind 1 is the permissions screen's list,
 * a [PermissionItem] a row: its title and its text from the dynamic content. Kind 0 is the repayment
 * summary's instalments, a [PaymentItem] a row: its due date and amount.
 */
class PaymentListAdapter(private val items: List<Any?>, private val kind: Int) :
    RecyclerView.Adapter<PaymentListAdapter.Holder>() {

    /**
     * The holder keeps no views; each bind looks its text views up by id.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * Only kinds 0 and 1 have a layout. Any other kind throws when the first row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = when (kind) {
        0 -> Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment, parent, false))
        1 -> Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_permission, parent, false))
        else -> throw IllegalArgumentException("No list of kind $kind")
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Other kinds never get here, since creating their holders already threw.
        when (kind) {
            0 -> {
                // Kind 0 expects every item to be a PaymentItem; anything else, null included,
                // fails this cast.
                val item = items[position] as PaymentItem
                holder.itemView.findViewById<TextView>(R.id.txt_payment_date).text = item.date
                holder.itemView.findViewById<TextView>(R.id.txt_payment_amount).text = item.amount
            }
            1 -> {
                // Kind 1 expects every item to be a PermissionItem; anything else, null included,
                // fails this cast.
                val item = items[position] as PermissionItem
                holder.itemView.findViewById<TextView>(R.id.permission_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.permission_description).text = item.description
            }
        }
    }
}
