package com.torbevex.ui

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R
import com.torbevex.databinding.ActivityLoanRejectionBinding
import com.torbevex.viewmodel.LoanRejectionViewModel
import common.Priority
import dagger.hilt.android.AndroidEntryPoint
import preferences.MyPreferenceData

@AndroidEntryPoint
class ActivityLoanRejection : Hilt_ActivityLoanRejection() {
    private val viewModel: LoanRejectionViewModel by viewModels()


    companion object{
        const val defaultCode = 0
    }
    /**
     * This screen reports LOW priority to the base activity, overriding whatever the base class
     * returns by default.
     */
    override fun getPriority(): Priority = Priority.LOW
    /**
     * Back closes every activity in the task, so the user cannot go back into the application flow
     * from a rejection.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsControllerCompat = WindowInsetsControllerCompat(window,window.decorView)
        // This call on the insets controller replaces the isAppearanceLightStatusBars setting used
        // by the other screens.
        windowInsetsControllerCompat.v()
        val binding = ActivityLoanRejectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
             val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
             v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // The stored auth token is read but not used on this screen
        MyPreferenceData(this).getString("xcc-auth")
    }

    /**
     * The reject action closes the whole task, the same as pressing back.
     */
    fun onClickReject(view: View){
            finishAffinity()

    }
}
