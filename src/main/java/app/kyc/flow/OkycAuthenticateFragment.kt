/*
 * Each of the six OTP fields gets a FieldTextWatcher with its index and the whole field list.
 * Verify joins the fields and sends them through the view model. Each of the three answer streams
 * gets its own WorkflowStateHandler bound to this fragment. The handlers call back into the
 * KycFragment methods here. showProcessing schedules poll, poll calls refreshState, and the fresh
 * state returns through getStateResponse. This cycle repeats until hideProcessing, showCaptcha or
 * onDestroyView ends it.
 */
package app.kyc.flow

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import app.listeners.FieldTextWatcher
import com.torbevex.R
import com.torbevex.models.ConfirmAadharOTPRequest
import com.torbevex.ui.LoanStepsActivity
import com.torbevex.viewmodel.AadharOTPViewModel
import prefs.AppPreferences

/**
 * The Aadhaar OTP (authenticate-okyc): six digit fields, focus moving on as each is typed. The
 * answer goes through WorkflowStateHandler: the Aadhaar details next, a wrong OTP as a message.
 */
class OkycAuthenticateFragment : KycFragment() {

    val viewModel: AadharOTPViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    override var binding: FragmentOkycAuthenticateBinding? = null
    private var authToken: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending poll.
     */
    private val poll = Runnable { refreshState() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentOkycAuthenticateBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        authToken = AppPreferences(requireContext()).getString("xcc-auth")
        val binding = binding!!
        binding.otpFields.forEachIndexed { i, field ->
            field.addTextChangedListener(FieldTextWatcher(i, 1, binding.otpFields, this))
        }
        binding.verifyButton.setOnClickListener {
            // Only the length is checked. Six single digits "1".."6" give "123456" and are sent,
            // while any empty field leaves fewer than six characters and shows the toast instead.
            val otp = binding.otpFields.joinToString("") { it.text.toString().trim() }
            // Copied to a local so the null check smart-casts it for the request.
            val token = authToken
            if (otp.length < 6 || token == null) {
                Toast.makeText(requireContext(), R.string.kyc_enter_otp, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.initiateAadhar(token, ConfirmAadharOTPRequest(otp))
            }
        }
        // The handlers are rebuilt with each view. Kinds 2, 0 and 1 go to the OTP answer, the
        // state and the error report.
        val submitted = WorkflowStateHandler(this, 2)
        val state = WorkflowStateHandler(this, 0)
        val reported = WorkflowStateHandler(this, 1)
        viewModel.initiateAadhaarOTPResponse.observe(viewLifecycleOwner) { submitted(it) }
        viewModel.getStateResponse.observe(viewLifecycleOwner) { state(it) }
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner) { reported(it) }
        (activity as? LoanStepsActivity)?.setBackButton("aadhaar", true)
    }

    override fun onDestroyView() {
        // Cancels a queued poll so no state request starts after the view is gone.
        handler.removeCallbacks(poll)
        binding = null
        super.onDestroyView()
    }

    /** The workflow is busy: the fields wait and the state is asked again after a while. */
    override fun showProcessing() {
        binding?.processing?.visibility = View.VISIBLE
        binding?.verifyButton?.isEnabled = false
        // Removing before posting keeps at most one poll queued. Two PROCESSING answers one second
        // apart give one poll, three seconds after the second.
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, 3000L)
    }

    override fun hideProcessing() {
        handler.removeCallbacks(poll)
        binding?.processing?.visibility = View.GONE
        binding?.verifyButton?.isEnabled = true
    }

    /** The workflow went back to the Aadhaar number and captcha. */
    override fun showCaptcha(image: String?) {
        // The captcha image travels as the raw string argument, and the init fragment decodes it.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, OkycInitFragment().apply {
                arguments = Bundle().apply {
                    putString("captcha_base64", image)
                    putString("redirection", "init-okyc")
                }
            })
            .commit()
    }

    override fun refreshState() {
        viewModel.getState(authToken)
    }

    override fun reportError(step: String) {
        // Sends the failed step's name with the stored token, which may be null.
        viewModel.updateErrorMessage(authToken, step)
    }
}
