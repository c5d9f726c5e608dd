/*
 * Runs the video KYC consent screen and hands the verification URL on to a web view. onCreate
 * turns on edge-to-edge with light status bar icons and inflates and checks the layout. It then
 * reads vkyc_url from the launching intent and installs a window insets listener and a back
 * callback. btnRedirectToVkyc requires the checkbox to be ticked, then starts WebViewVkyc with
 * that URL as web_url. If starting it throws, the error is wrapped in a BusinessLogicException and
 * reported to Sentry together with the stored userId.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.MoveToBackCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBindings
import app.callbacks.EdgeToEdgeMode
import app.callbacks.MultiModeCallback
import com.torbevex.utils.BusinessLogicException
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.utils.ExceptionEventProcessor
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import app.dispatch.ActivityVideoKycBinding
import prefs.AppPreferences
import io.sentry.Sentry

class ActivityVideoKyc : Hilt_ActivityVideoKyc() {


    lateinit var binding: ActivityVideoKycBinding

    /**
     * Null when the launching intent has no vkyc_url extra; it is forwarded as it is, so
     * WebViewVkyc then gets a null web_url.
     */
    var vkycUrl: String? = null

    override fun getScreenMode(): EdgeToEdgeMode {
        return EdgeToEdgeMode.STANDARD
    }

    fun btnRedirectToVkyc(view: View) {
        // If the box is unticked, the handler shows a snackbar and returns before any intent is
        // built.
        if (!(binding.checkBox as CheckBox).isChecked) {
            val toastMsgKycAgreement = this.resources.getString(R.string.text_first_name_error)
            val layout = binding.root as ConstraintLayout
            Snackbar.make(layout, toastMsgKycAgreement, Snackbar.LENGTH_SHORT).show()
            return
        }

        try {
            val intent = Intent(this, WebViewVkyc::class.java)
            intent.putExtra("web_url", vkycUrl)
            startActivity(intent)
        } catch (e: Exception) {
            val e2 = BusinessLogicException(
                this.getString(R.string.exception_text_vkyc, e.message),
                this.getString(R.string.exception_text_vkyc_title), e
            )

            // Reporting has its own try, so a failure while reading preferences or sending to
            // Sentry cannot escape the click handler.
            try {
                val processor = ExceptionEventProcessor(AppPreferences(DiagnosticsUtils.appContext).getString("userId"), e2)
                Sentry.captureException(e2, processor)
            } catch (e3: Exception) {
                // Failures while reporting are ignored
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Always call the superclass first
        super.onCreate(savedInstanceState)

        // Edge-to-edge is set before the content view, so the window draws behind the system bars
        // from the start.
        enableEdgeToEdge()

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false


        // Inflate the layout and check that its required views are present
        val view = layoutInflater.inflate(2131558464, null, false)

        // Finds a required child view of the inflated layout or fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        requireChild<TextView>(2131361807)
        requireChild<View>(2131361916)
        requireChild<View>(2131361917)
        requireChild<View>(2131361918)
        // The checkbox is kept for the binding because btnRedirectToVkyc reads its checked state.
        val box = requireChild<CheckBox>(2131362013)
        requireChild<ImageView>(2131362221)
        requireChild<ImageView>(2131362244)
        requireChild<ImageView>(2131362253)
        requireChild<ImageView>(2131362254)
        requireChild<TextView>(2131362296)
        requireChild<TextView>(2131362297)
        requireChild<TextView>(2131362298)
        val layout = view as ConstraintLayout
        requireChild<MaterialButton>(2131362407)
        requireChild<TextView>(2131362736)
        binding = ActivityVideoKycBinding(layout, box, 15, false)


        // Get auth token once
        val prefs = AppPreferences(this)
        prefs.getString("xcc-auth")

        // Retrieve VKYC URL passed via Intent
        vkycUrl = intent.getStringExtra("vkyc_url")

        // Set content view
        setContentView(binding.root as ConstraintLayout)

        // This has to run after setContentView, because R.id.main is looked up in the activity's
        // content view and is not there before it.
        val callback = MultiModeCallback(6)
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.main),
            callback
        )

        // The callback is registered with this activity as its lifecycle owner, so the dispatcher
        // removes it when the activity is destroyed.
        var onBackPressedCallback =
            MoveToBackCallback(
                this, 3
            )
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }
}
