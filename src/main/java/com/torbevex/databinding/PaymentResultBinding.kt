/*
 * Inflates the payment result layout and binds its title, message and back button, failing at once
 * if any of them is absent.
 */
package com.torbevex.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** A payment result screen's views (success or failure): its title, message and button. */
class PaymentResultBinding(
    private val rootView: View,
    @JvmField val txtPaymentTitle: TextView,
    @JvmField val txtPaymentMessage: TextView,
    @JvmField val btnBackPayment: MaterialButton
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PaymentResultBinding {
            // Inflated without a parent, so the caller attaches the root, for example with
            // setContentView.
            val root = inflater.inflate(R.layout.activity_payment_result, null, false)
            // Local lookup helper. T is inferred from the constructor parameter each call fills,
            // and a missing id throws a NullPointerException with the id's resource name.
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            return PaymentResultBinding(root, child(R.id.txt_payment_title), child(R.id.txt_payment_message), child(R.id.btn_back_payment))
        }
    }
}
