/*
 * Shows the help screen, with one card for the FAQ, one for contact us and a back control. Both
 * page URLs come from the launching intent's extras and are held in public fields. Every click
 * goes to a HelpClickListener built with this activity and a code: 0 for the FAQ card, 1 for
 * contact us and 2 for back.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.callbacks.HelpClickListener
import com.torbevex.R
import com.torbevex.databinding.ActivityHelpBinding

class ActivityHelp : SecureBaseActivity() {
    @JvmField var contactUsUrl: String? = null
    @JvmField var faqUrl: String? = null
    private lateinit var binding: ActivityHelpBinding

    companion object{
        /**
         * Not read anywhere in this class.
         */
        const val defaultCode = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsControllerCompat=
            WindowInsetsControllerCompat(window,window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars=false
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Either extra may be absent. A null URL is forwarded unchanged to WebViewActivity.
        contactUsUrl = intent.getStringExtra("contact_us_url")
        faqUrl = intent.getStringExtra("faq_url")

        // Each card opens its page in WebViewActivity (HelpClickListener); back goes back.
        binding.cardFAQ.root.setOnClickListener(HelpClickListener(this, 0))
        binding.cardContactUs.root.setOnClickListener(HelpClickListener(this, 1))
        // The integer codes 0, 1 and 2 are what tell the shared listener class which of the three
        // controls was tapped.
        binding.ivBack.setOnClickListener(HelpClickListener(this, 2))


    }
}
