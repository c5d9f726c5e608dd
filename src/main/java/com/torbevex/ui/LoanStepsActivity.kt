/*
 * Hosts a multi-step KYC flow in one fragment container, showing a step counter and four progress
 * bars above it. onCreate reads the "redirection" intent extra and uses it to pick and show the
 * first fragment and step. Hosted code can then move the flow with showStep, control the header
 * back button with setBackButton, and set the status text with showMessage. All four LiveData
 * responses from the view model go through handleApiResult, whose retry callback asks the view
 * model for the state again. onCreate must run before any other public method, because binding,
 * progressBars and loadingDialog are lateinit fields assigned there.
 */
package com.torbevex.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.kyc.flow.AadhaarDetailsFragment
import app.kyc.flow.CaptchaFragment
import app.kyc.flow.KycDataFragment
import app.kyc.flow.OkycAuthenticateFragment
import app.kyc.flow.OkycInitFragment
import app.kyc.flow.PersonalDetailsFragment
import app.kyc.flow.SelfieCaptureFragment
import app.network.ApiResponse
import com.torbevex.R
import com.torbevex.models.KYCData
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.viewmodel.LoanStepViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityLoanStepsBinding
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

@AndroidEntryPoint
class LoanStepsActivity : BaseActivity() {

    /**
     * Scoped to this activity, so it survives configuration changes. It is public, so code that
     * holds the activity can call it directly.
     */
    val viewModel: LoanStepViewModel by viewModels()

    private lateinit var binding: ActivityLoanStepsBinding

    /**
     * Read from the intent in onCreate and copied into every fragment's arguments under the
     * "redirection" key.
     */
    private var redirection: String? = null
    /**
     * Set by setBackButton. onClickFragmentBack acts only on "pan" or "aadhaar"; any other value,
     * or null, does nothing.
     */
    private var backTarget: String? = null
    /**
     * Read from preferences under "xcc-auth" and may be null. It is passed unchanged to every view
     * model call.
     */
    private var authToken: String? = null
    /**
     * Assigned in onCreate and used by onDestroy and handleApiResult.
     */
    private lateinit var loadingDialog: c_2
    /**
     * Duration in milliseconds handed to ApiResultHandler for each result.
     */
    private var messageDisplayDuration = 3000L

    /**
     * One-based step shown by updateStepCounter. totalSteps matches the four bars in progressBars.
     */
    private var currentStep = 1
    private val totalSteps = 4
    private lateinit var progressBars: Array<ProgressBar>

    /**
     * The counter is updated before the when, so an unmatched step still changes the text and then
     * returns early. For example, showStep(1) shows "1/4 Steps" but leaves the current fragment in
     * place. For step 2, an activityName of "init-okyc" picks OkycInitFragment; anything else,
     * including null, picks CaptchaFragment. A null captcha is stored as a null "captcha_base64"
     * argument.
     */
    fun showStep(step: Int, captcha: String? = null, activityName: String? = null) {
        currentStep = step
        updateStepCounter()

        val fragment = when (step) {
            2 ->
                if (activityName == "init-okyc") {
                    OkycInitFragment().apply {
                        arguments = Bundle().apply {
                            putString("captcha_base64", captcha)
                            putString("redirection", redirection)}
                    }
                }
                else {
                    CaptchaFragment().apply {
                        arguments = Bundle().apply {
                            putString("captcha_base64", captcha)
                            putString("redirection", redirection)}
                    }
                }
            3 -> SelfieCaptureFragment().apply {
                arguments = Bundle().apply {
                    putString("captcha_base64", captcha)
                    putString("redirection", redirection)}
            }
            4 -> PersonalDetailsFragment().apply {
                arguments = Bundle().apply { putString("redirection", redirection) }
            }
            else -> return
        }

        // The bar fill is posted to the main thread 300 ms later rather than applied at once.
        Handler(Looper.getMainLooper()).postDelayed({
            updateProgress(step)
        }, 300)

        // The replace is not added to the back stack, so the previous step's fragment is not kept.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, fragment)
            .commit()
    }

    /**
     * The View parameter is not read; the signature has the shape an android:onClick layout
     * attribute requires. Results arrive later through the LiveData observers registered in
     * onCreate.
     */
    fun onClickFragmentBack(view: View) {
        if(backTarget == "pan") {
            viewModel.updateBackFromPan(authToken)
        }
        if(backTarget == "aadhaar") {
            viewModel.updateBackFromAadhaar(authToken)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // False gives light status bar icons, suited to content drawn behind the bar by
        // edge-to-edge.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
        }

        binding = ActivityLoanStepsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Edge-to-edge lets content draw under the system bars, so the root is padded by their
        // insets. Returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val sharedPrefs = AppPreferences(this)
        authToken = sharedPrefs.getString("xcc-auth")
        loadingDialog = c_2(this)
        // All four responses use the same handler with an empty navRoute.
        viewModel.updateErrorMessageResponse.observe(this) { response ->
            handleApiResult(response, "", loadingDialog, viewModel)
        }
        viewModel.updateBackFromPanResponse.observe(this) { response ->
            handleApiResult(response, "", loadingDialog, viewModel)
        }
        viewModel.updateBackFromAadhaarResponse.observe(this) { response ->
            handleApiResult(response, "", loadingDialog, viewModel)
        }
        viewModel.getStateResponse.observe(this) { response ->
            handleApiResult(response, "", loadingDialog, viewModel)
        }

        // Index order matters: updateProgress treats index 0 as the bar for step 1.
        progressBars = arrayOf(
            binding.progressBar1,
            binding.progressBar2,
            binding.progressBar3,
            binding.progressBar4
        )

        // Each branch below sets the step counter and the first fragment. A null or unrecognised
        // value falls through to the final else.
        redirection = intent.getStringExtra("redirection")
        if(redirection == "confirm-pan") {
            val jsonString = intent.getStringExtra("data")
            if (jsonString != null) {
                // Parsing into KYCData and serialising again keeps only the fields that KYCData
                // declares, since Gson skips unknown keys.
                val kycData = Gson().fromJson(jsonString, KYCData::class.java)
                // On recreation the FragmentManager restores the fragment that was shown, so the
                // fragment is added only on the first start.
                if (savedInstanceState == null) {
                    val jsonString = Gson().toJson(kycData)
                    val bundle = Bundle().apply {
                        putString("kyc_data", jsonString)
                        putString("redirection", redirection)
                    }
                    val fragment = KycDataFragment().apply {
                        arguments = bundle
                    }

                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_view, fragment)
                        .commit()
                }
            } else {
                // Without a "data" extra there is nothing to show, so the activity closes.
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        else if(redirection == "aadhaar-details-display") {
            // Unlike the confirm-pan branch, this fragment is added to the back stack.
            currentStep = 2
            updateStepCounter()

            val jsonString = intent.getStringExtra("data")
            if (jsonString != null) {
                val kycData = Gson().fromJson(jsonString, KYCData::class.java)
                if (savedInstanceState == null) {
                    val jsonString = Gson().toJson(kycData)
                    val bundle = Bundle().apply {
                        putString("kyc_data", jsonString)
                    }
                    val fragment = AadhaarDetailsFragment().apply {
                        arguments = bundle
                    }
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_view, fragment)
                        .addToBackStack(null)
                        .commit()
                }
                // This runs outside the savedInstanceState check, so the bar is filled on every
                // creation, including recreation.
                Handler(Looper.getMainLooper()).postDelayed({
                    updateProgress(2)
                }, 300)
            }
            else {
                // Logs the error with the resource strings before showing the toast and closing.
                DiagnosticsUtils.logEvent(
                    getString(R.string.title_error),
                    getString(R.string.message_generic_error)
                )
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        else if(redirection == "digilocker-redirect") {
            currentStep = 2
            updateStepCounter()

            // As in the branches above, the fragment is added on the first start only; on
            // recreation the FragmentManager restores the one that was shown.
            val fragment = CaptchaFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", redirection)
                    // The "data" extra is passed as the captcha and may be null.
                    putString("captcha_base64", intent.getStringExtra("data"))
                }
            }
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit()
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgress(2)
            }, 300)
        }
        else if(redirection == "init-okyc") {
            // updateProgress(1) matches no case, so every bar stays as it was.
            currentStep = 1
            updateStepCounter()

            val fragment = OkycInitFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", redirection)
                    putString("captcha_base64", intent.getStringExtra("data"))
                }
            }
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit()
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgress(1)
            }, 300)
        }
        else if(redirection == "authenticate-okyc") {
            currentStep = 1
            updateStepCounter()

            // This fragment receives only "redirection" and no "data" extra.
            val fragment = OkycAuthenticateFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", redirection)
                }
            }
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit()
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgress(1)
            }, 300)
        }
        else if(redirection == "selfie") {
            // Step 3 fills the first two bars once the delay has passed.
            currentStep = 3
            updateStepCounter()
            val fragment = SelfieCaptureFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", redirection)
                    putString("captcha_base64", intent.getStringExtra("data"))
                }
            }
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit()
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgress(3)
            }, 300)
        }
        else if(redirection == "personal-details") {
            // Step 4 fills the first three bars.
            currentStep = 4
            updateStepCounter()

            val fragment = PersonalDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("redirection", redirection)
                }
            }
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit()
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgress(4)
            }, 300)
        }
        else {
            // The arguments set inside apply are replaced by bundle1 before the commit. The
            // fragment therefore receives only "redirection", with null mapped to an empty string.
            if (savedInstanceState == null) {
                val bundle = Bundle().apply {
                    putString("kyc_data", "nothing")
                    putString("redirection", redirection)
                }
                val fragment = KycDataFragment().apply {
                    arguments = bundle
                }
                val strRedirection = redirection ?: ""
                val bundle1 = Bundle().apply {
                    putString("redirection", strRedirection)
                }
                fragment.arguments = bundle1

                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_view, fragment)
                    .addToBackStack(null)
                    .commit()
            }
        }

        // System back presses are consumed without any action.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and relies on loadingDialog having been assigned in onCreate.
        loadingDialog.q()
    }

    /**
     * Delegates to ApiResultHandler with this activity as context. The callback ignores both of
     * its arguments and calls viewModel.getState with the current authToken. That result comes
     * back through the getStateResponse observer into this same method.
     */
    private fun handleApiResult(response: ApiResponse<*>, navRoute: String,
                                loadingDialog: c_2, viewModel: LoanStepViewModel) {

        ApiResultHandler.handleResult(
            response,
            navRoute,
            loadingDialog,
            this,
            { _, _ -> viewModel.getState(authToken) },
            messageDisplayDuration
        )
    }

    /**
     * backTarget is stored in both cases, so hiding the button keeps the new target. GONE also
     * removes the button from the layout.
     */
    fun setBackButton(strBack: String, visible: Boolean) {
        if(visible) {
            backTarget = strBack
            binding.backButton.visibility = View.VISIBLE
        } else {
            backTarget = strBack
            binding.backButton.visibility = View.GONE
        }
    }

    /**
     * Fills bars cumulatively: step n sets bars 0 to n-2 to 100, so step 3 fills indices 0 and 1.
     * Bars are never cleared here, so a lower step later leaves earlier fills in place. Step 1, or
     * any value outside 2 to 4, changes nothing.
     */
    fun updateProgress(step: Int) {
        when (step) {
            2 -> {
                progressBars[0].progress = 100
            }
            3 -> {
                progressBars[0].progress = 100
                progressBars[1].progress = 100
            }
            4 -> {
                progressBars[0].progress = 100
                progressBars[1].progress = 100
                progressBars[2].progress = 100
            }
        }
    }

    private fun updateStepCounter() {
        // For example, currentStep 2 shows "2/4 Steps".
        binding.stepCounter.text = "$currentStep/$totalSteps Steps"
    }

    fun showMessage(message: String) {
        // Replaces any previous message rather than appending to it.
        binding.messageText.text = message
    }
}
