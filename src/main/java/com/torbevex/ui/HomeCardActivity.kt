package com.torbevex.ui

import android.os.Bundle
import com.torbevex.R

/** The home screen of a customer with a loan, where the disbursal lands. */
class HomeCardActivity : BaseActivity() {
    /**
     * Only the layout; nothing here asks the workflow or reads the token.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_card)
    }
}
