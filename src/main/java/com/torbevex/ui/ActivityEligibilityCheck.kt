/*
 * Shows an eligibility screen with a single apply button, whose click is handed to an
 * ActionClickListener built with the code 11 and this activity. The screen has no other logic
 * beyond edge-to-edge layout and system bar padding.
 */
package com.torbevex.ui

import app.listeners.ActionClickListener
import com.torbevex.databinding.EligibilityCheckBinding
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R

class ActivityEligibilityCheck : SecureBaseActivity() {
    private lateinit var binding: EligibilityCheckBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val rootView = window.decorView
        val controller = WindowInsetsControllerCompat(window, rootView)
        controller.isAppearanceLightStatusBars = false

        binding = EligibilityCheckBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // Padding by the system bar insets keeps the layout clear of the status and navigation
        // bars drawn over it in edge-to-edge mode.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // The button is forced clickable, focusable and enabled here, so it accepts taps whatever
        // the layout declared; each tap goes to the ActionClickListener with code 11.
        binding.btnApplyNow.apply {
            isClickable = true
            isFocusable = true
            isEnabled = true
            setOnClickListener(
                ActionClickListener(
                    11, this@ActivityEligibilityCheck
                ))
        }
    }


}
