package com.torbevex.utils

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbevex.R

/**
 * Shown by the splash instead of going on while the device's developer options are on. It can't
 * be dismissed; its button opens the developer settings and closes the app, which starts over from
 * the splash.
 */
class DeveloperModeSheet : BottomSheetDialogFragment() {

    /**
     * Set here, before the dialog is shown, so neither back nor a touch outside can close the
     * sheet and let the splash go on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        val view = inflater.inflate(R.layout.sheet_developer_mode, container, false)
        view.findViewById<View>(R.id.developer_settings_button).setOnClickListener {
            // The developer settings are started before the app's activities are finished, so the
            // user lands on them.
            startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
            // Finishes every activity of this app in the task, not only the splash.
            requireActivity().finishAffinity()
        }
        return view
    }
}
