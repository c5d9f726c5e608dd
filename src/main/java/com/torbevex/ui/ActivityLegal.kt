/*
 * Shows the legal screen, reading the privacy policy and terms URLs from the launching intent. The
 * privacy policy and terms cards each start WebViewActivity with a "header" string resource and a
 * "web_url" extra. The licences and open-source cards have handlers that do nothing, and back
 * simply finishes the activity.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R
import com.torbevex.databinding.ActivityLegalBinding

/**
 * The privacy policy and terms cards open their pages in WebViewActivity, titled by the card.
 */
class ActivityLegal : SecureBaseActivity() {
    /**
     * Both URLs are filled once in onCreate. Either may be null when its extra is missing, and a
     * null value is still put into the WebViewActivity intent.
     */
    private var privacyPolicyUrl:String? = null
    private var tncUrl:String? = null
    private lateinit var binding: ActivityLegalBinding

    companion object{
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsControllerCompat=
            WindowInsetsControllerCompat(window,window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars=false
        binding = ActivityLegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
             val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
             v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

         privacyPolicyUrl = intent.getStringExtra("privacy_policy_url")
         tncUrl = intent.getStringExtra("tnc_url")

        // The URL is read when the card is tapped, not when the listener is built, so it sees the
        // value onCreate stored.
        binding.cardPrivacyPolicy.root.setOnClickListener{
            startActivity(Intent(this@ActivityLegal, WebViewActivity::class.java).apply {
                putExtra("header", getString(R.string.privacy_policy))
                putExtra("web_url",privacyPolicyUrl)
            })
        }

        binding.cardTNC.root.setOnClickListener{
            startActivity(Intent(this@ActivityLegal, WebViewActivity::class.java).apply {
                putExtra("header", getString(R.string.terms_and_conditions))
                putExtra("web_url",tncUrl)
            })
        }

        binding.cardLicences.root.setOnClickListener {}
        binding.cardOpenSource.root.setOnClickListener {}

        // Unlike the rejection and disbursal screens, back here finishes only this activity and
        // returns to the caller.
        binding.ivBack.setOnClickListener {
            finish()
        }
    }


}
