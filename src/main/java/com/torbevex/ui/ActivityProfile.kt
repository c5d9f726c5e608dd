/*
 * Builds the customer profile screen: it inflates the layout, shows the installed app version and
 * reads the stored auth token, then subscribes to two responses from a lazily created
 * ProfileViewModel. Each response goes to a ProfileActivityCallback and each menu row or button
 * gets a ProfileClickListener; both receive this activity, and an integer index tells the
 * instances apart. The profile request is sent last, after the token is read and the observers are
 * in place.
 */
package com.torbevex.ui

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.torbevex.ui.ProfileBinding
import app.callbacks.ProfileActivityCallback
import app.callbacks.ProfileClickListener
import app.callbacks.ProfileViewModelAccessor
import com.torbevex.R
import com.torbevex.viewmodel.ProfileViewModel
import io.sentry.internal.debugmeta.c_2
import app.kyc.flow.ObserverWrapper
import prefs.AppPreferences

class ActivityProfile : Hilt_ActivityProfile() {
    lateinit var loadingDialog: c_2
    var authToken: String? = null
    @JvmField var privacyPolicyUrl: String? = null
    @JvmField var termsAndConditionsUrl: String? = null
    @JvmField var aboutUsUrl: String? = null
    @JvmField var grievanceRedressalPolicyUrl: String? = null
    @JvmField var contactUsUrl: String? = null
    @JvmField var faqUrl: String? = null
    @JvmField var lendingPartnerUrl: String? = null
    @JvmField var deleteAccountUrl: String? = null
    lateinit var binding: ProfileBinding

    /**
     * ViewModelLazy builds the ViewModel on the first read of value and returns that same instance
     * afterwards; its store, factory and extras come from three accessor instances that differ
     * only by the index 1, 0 or 2.
     */
    val viewModelLazy = ViewModelLazy(ProfileViewModel::class, { ProfileViewModelAccessor(this, 1)() as ViewModelStore },
        { ProfileViewModelAccessor(this, 0)() as ViewModelProvider.Factory }, { ProfileViewModelAccessor(this, 2)() as CreationExtras })
    var appVersion: String ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge with default system bar styles
        enableEdgeToEdge()
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            false
        binding = ProfileBinding.inflate(layoutInflater)
        // Flags 0 asks for no extra package data; the version name shown in versionText further
        // down comes from here.
        appVersion = packageManager.getPackageInfo(packageName,0).versionName
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            insets
        }

        val appPreferences = AppPreferences(this)
        // Read before the request at the end of onCreate, which passes this token; the repayment
        // screen reads the same key.
        authToken = appPreferences.getString("xcc-auth")
        loadingDialog = c_2(this@ActivityProfile)
        // Both observers use this activity as the LifecycleOwner, so updates arrive only while it
        // is started and the observers are removed when it is destroyed.
        viewModelLazy.value.getInAppURLsResponse.observe(this@ActivityProfile, ObserverWrapper(15, ProfileActivityCallback(this@ActivityProfile, 0)))
        viewModelLazy.value.getCustomerProfileResponse.observe(this@ActivityProfile, ObserverWrapper(15, ProfileActivityCallback(this@ActivityProfile, 1)))
        binding.eighthOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 3))
        binding.secondOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 4))
        binding.thirdOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 5))
        binding.seventhOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 6))
        binding.fifthOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 7))
        binding.fourthOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 8))
        binding.firstOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 9))
        binding.sixthOption.root.setOnClickListener(ProfileClickListener(this@ActivityProfile, 0))
        binding.textButton.setOnClickListener(ProfileClickListener(this@ActivityProfile, 1))
        binding.versionText.setText(appVersion)
        binding.iconButton.setOnClickListener(ProfileClickListener(this@ActivityProfile, 2))
        // Runs after the observers are attached, so the profile response reaches the callback
        // bound with index 1.
        viewModelLazy.value.getCustomerProfile(authToken)
    }

    companion object {
        const val initialFlag = 0
    }
}
