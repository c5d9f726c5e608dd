/*
 * Shows a screen with email and SMS switches whose labels follow their state, plus a back handler
 * that closes the screen. The switch listeners only change each switch's own text between "On" and
 * "Off"; nothing is saved or sent, so a reopened screen starts from the layout's initial states.
 */
package com.torbevex.ui

import com.torbevex.databinding.ActivityCommunicationPreferencesBinding
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R

class ActivityCommunicationPreferences : SecureBaseActivity() {
    lateinit var binding: ActivityCommunicationPreferencesBinding

    /**
     * Closes this screen with finish(); the view argument is not used.
     */
    fun onClickBack(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val rootView = window.decorView
        val controller = WindowInsetsControllerCompat(window, rootView)
        controller.isAppearanceLightStatusBars = false

        binding = ActivityCommunicationPreferencesBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // Pads the root view by the system bar insets, since edge-to-edge drawing would otherwise
        // place content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Only the label text changes; the checked state itself is not stored anywhere, so it is
        // lost when the activity is recreated.
        binding.emailSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            // Update the UI based on the switch state
            if(isChecked){
                buttonView.text = "On"
            }else{
                buttonView.text = "Off"
            }
        }

        binding.smsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                buttonView.text = "On"
            }else{
                buttonView.text = "Off"
            }
        }

    }
}
