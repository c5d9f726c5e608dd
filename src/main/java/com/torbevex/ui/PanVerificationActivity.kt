package com.torbevex.ui

import android.os.Bundle
import app.kyc.flow.KycDataFragment
import com.torbevex.R

/**
 * The PAN entry of a customer whose KYC is not done (opened by PermissionActivity): the PAN step
 * (KycDataFragment, fetch-pan) on its own, before the steps of LoanStepsActivity.
 */
class PanVerificationActivity : SecureBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pan_verification)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.pan_container, KycDataFragment().apply {
                    arguments = Bundle().apply { putString("redirection", "fetch-pan") }
                })
                .commit()
        }
    }
}
