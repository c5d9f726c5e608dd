package app.kyc.flow

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.FetchAadharRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ProgressDialogFragment
import com.torbevex.viewmodel.AadharInitiateViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The start of Aadhaar OKYC (init-okyc): the Aadhaar number and the text of the captcha picture.
 * Answers go through StateResultHandler: a call's answer to [handleResponse], the polled state
 * to its state handling (the captcha picture, the OTP step next).
 */
class OkycInitFragment : androidx.fragment.app.Fragment() {

    val viewModel: AadharInitiateViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    /** The views; named store, as StateResultHandler reads the captcha view from it. */
    var store: FragmentOkycInitBinding? = null

    /** The session token the state requests and error reports go with. */
    var authToken: String? = null
    /**
     * completeStep resets these and cancels pendingTask on this handler.
     */
    val handler = Handler(Looper.getMainLooper())
    var processingStarted = false
    var pendingTask: Runnable? = null
    /**
     * Kind 2 handles polled states. handleResponse also uses it for answers about this step and
     * the OTP step.
     */
    private val stateHandler = StateResultHandler(this, 2)
    private lateinit var loadingDialog: c_2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentOkycInitBinding.inflate(inflater, container)
        store = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        authToken = AppPreferences(requireContext()).getString("xcc-auth")
        loadingDialog = c_2(requireActivity())
        val binding = store!!
        arguments?.getString("captcha_base64")?.let { image ->
            runCatching { Base64.decode(image, Base64.DEFAULT) }.getOrNull()?.let {
                binding.captchaView.setImageBitmap(BitmapFactory.decodeByteArray(it, 0, it.size))
            }
        }
        binding.refreshCaptcha.setOnClickListener { viewModel.getRefereshcaptcha(authToken) }
        binding.submitButton.setOnClickListener {
            val aadhaar = binding.aadhaarInput.text.toString().trim()
            val captcha = binding.captchaInput.text.toString().trim()
            val token = authToken
            // Exactly 12 digits after trimming; "1234 5678 9012" fails because of its inner
            // spaces. An empty captcha or a missing token gets the same message.
            if (!aadhaar.matches(Regex("\\d{12}")) || captcha.isEmpty() || token == null) {
                showError(getString(R.string.kyc_enter_aadhaar))
            } else {
                // Clears an earlier error before sending.
                binding.errorText.text = ""
                viewModel.initiateAadhar(token, FetchAadharRequest(aadhaar, captcha))
            }
        }
        // Kinds: 0 for the initiation, 1 for the captcha refresh, 3 for the error report; 2 is
        // stateHandler.
        val initiated = StateResultHandler(this, 0)
        val refreshed = StateResultHandler(this, 1)
        val reported = StateResultHandler(this, 3)
        viewModel.initiateAadhaarResponse.observe(viewLifecycleOwner) { initiated(it) }
        viewModel.updateRefreshCaptchaResponse.observe(viewLifecycleOwner) { refreshed(it) }
        viewModel.getStateResponse.observe(viewLifecycleOwner) { stateHandler(it) }
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner) { reported(it) }
    }

    override fun onDestroyView() {
        // Cancels any pending poll, so it cannot run against a destroyed view.
        completeStep()
        loadingDialog.q()
        store = null
        super.onDestroyView()
    }

    /**
     * A call's answer: a state of this step or the OTP step goes to the state handling, any other
     * step to the screen that shows it; a refusal (a wrong captcha or number) is shown, and the
     * step's state asked again for the new captcha.
     */
    fun handleResponse(response: ApiResponse<*>) {
        when (response) {
            SharedContinuation -> loadingDialog.x()
            is ErrorResult -> {
                dismissProgress()
                // A refusal with no message still shows some text.
                showError(response.message ?: "Unknown Error")
                // Asked again so the step's new captcha arrives after a refusal.
                viewModel.getState(authToken)
            }
            is SuccessResult<*> -> {
                dismissProgress()
                val data = (response.data as? CustomerStateResponse)?.response?.data
                val name = data?.module?.name
                // Order matters. Recovery is checked first, whatever the module. Then this step
                // and the OTP step are handled here. Any other module goes to ApiResultHandler,
                // which polls at the module's timeout, or at 3000 ms when none is given.
                when {
                    data?.state == "WAITING_FOR_ERROR_RECOVERY" && name != null -> {
                        // The customer acknowledges the failure, which is then reported.
                        NonCancelableDialogFragment().apply {
                            // A null error message leaves the dialog text empty.
                            arguments = Bundle().apply { putString("message", data.module?.error?.message) }
                            // DeferredAction kind 0 runs with the failed module's name when the
                            // customer closes the dialog.
                            dialogState = DeferredAction(0, this@OkycInitFragment, name)
                        }.show(parentFragmentManager, "NonCancelableDialogFragment")
                    }
                    // These two steps stay within this screen's state handling.
                    name == "init-okyc" || name == "authenticate-okyc" -> stateHandler(response)
                    else -> ApiResultHandler.handleResult(response, authToken, loadingDialog, requireActivity(),
                        { token, _ -> viewModel.getState(token) }, data?.module?.timeout ?: 3000L)
                }
            }
        }
    }

    private fun dismissProgress() {
        // Both the loading dialog and any progress dialog fragment are closed before the result
        // shows.
        loadingDialog.q()
        (parentFragmentManager.findFragmentByTag("ProgressDialogFragment") as? ProgressDialogFragment)?.dismiss()
    }

    /** The OTP was sent: the OTP step takes this one's place. */
    fun authenticateOkyc() {
        // Replaced without a back stack entry, so Back does not return to the captcha.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, OkycAuthenticateFragment().apply {
                arguments = Bundle().apply { putString("redirection", "authenticate-okyc") }
            })
            .commit()
    }

    /** The step is waiting for the customer again: the state is no longer polled. */
    fun completeStep() {
        processingStarted = false
        // pendingTask null means nothing is posted.
        pendingTask?.let(handler::removeCallbacks)
        pendingTask = null
    }

    fun showError(message: String) {
        // Does nothing once the view is gone.
        store?.errorText?.text = message
    }
}
