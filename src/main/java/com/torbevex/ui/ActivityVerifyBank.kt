/*
 * Shows the bank verification choice layout and gives both option containers, radio_upi and
 * radio_bank_details, the same ClickActionListener(1). redirectToBankVerification opens
 * ActivityBankAccountDetails and finishes this activity, so Back does not return here.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.ClickActionListener
import com.torbevex.R

class ActivityVerifyBank : Hilt_ActivityVerifyBank() {
    lateinit var radioUPI: ConstraintLayout
    lateinit var radioBankDetails: ConstraintLayout
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_verify_bank)

        radioUPI = findViewById(R.id.radio_upi)
        radioBankDetails = findViewById(R.id.radio_bank_details)

        val monitored = listOf(radioUPI, radioBankDetails)
        for (cl in monitored) {
            cl.setOnClickListener(ClickActionListener(1))
        }
    }

    fun redirectToBankVerification(view: View) {
        val intent = Intent(this, ActivityBankAccountDetails::class.java)
        this.startActivity(intent)
        finish()
    }
}
