package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R
import com.torbevex.databinding.ActivityHelpBinding

class ActivityHelp : SecureBaseActivity() {
    private var contactUsUrl: String? = null
    private var faqUrl: String? = null
    private lateinit var binding: ActivityHelpBinding

    companion object{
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

        // Either extra may be absent. A null URL is forwarded unchanged to HomeCardActivity.
        contactUsUrl = intent.getStringExtra("contact_us_url")
        faqUrl = intent.getStringExtra("faq_url")

        // help_flag is set to true on both Help cards, so the receiving screen can tell this
        // launch came from Help.
        binding.cardFAQ.root.setOnClickListener{
            startActivity(Intent(this@ActivityHelp, HomeCardActivity::class.java).apply {
                putExtra("faqs_url",faqUrl)
                putExtra("help_flag",true)
            })
        }

        // Same target activity as the FAQ card. Only the extra key tells HomeCardActivity which
        // page to show.
        binding.cardContactUs.root.setOnClickListener {
            startActivity(Intent(this@ActivityHelp, HomeCardActivity::class.java).apply {
                putExtra("contact_us_url",contactUsUrl)
                putExtra("help_flag",true)
            })
        }

        binding.ivBack.setOnClickListener {
            finish()
        }


    }
}
