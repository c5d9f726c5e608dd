/*
 * Parses the arguments once in onViewCreated to pick between confirm mode and entry mode, then
 * wires one button to match. Three LiveData streams, the PAN update, the polled state and the
 * confirmation, all end in handle. handle sets the button's enabled state from the result kind and
 * passes the result to ApiResultHandler. ApiResultHandler gets a callback that asks panViewModel
 * for the state again, so polled answers come back through getStateResponse into the same handle.
 */
package app.kyc.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.listeners.ActionClickListener
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import com.google.gson.Gson
import com.torbevex.R
import com.torbevex.models.ConfirmPanRequest
import com.torbevex.models.KYCData
import com.torbevex.ui.LoanStepsActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.ConfirmPANViewModel
import com.torbevex.viewmodel.PanVerificationViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The PAN step. With the redirection confirm-pan and its data ("kyc_data") it shows the PAN
 * found and its holder to confirm, and Back returns to the PAN entry; otherwise (fetch-pan) the
 * customer enters the PAN, checked and sent by ActionClickListener kind 8. Each answer is a
 * workflow state that ApiResultHandler turns into the next screen; a refusal is shown there.
 */
class KycDataFragment : androidx.fragment.app.Fragment() {

    /**
     * Both view models are scoped to this fragment but built with the activity's default factory.
     */
    private val panViewModel: PanVerificationViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }
    private val confirmViewModel: ConfirmPANViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    var binding: FragmentKycDataBinding? = null
    var authToken: String? = null
    lateinit var loadingDialog: c_2

    fun getViewModel(): PanVerificationViewModel = panViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentKycDataBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        authToken = AppPreferences(requireContext()).getString("xcc-auth")
        loadingDialog = c_2(requireActivity())
        val binding = binding!!
        // Data is parsed only when kyc_data is present and redirection is exactly "confirm-pan".
        // Any other redirection leaves data null, so the screen falls back to entry mode.
        // Malformed JSON makes Gson throw here.
        val data = arguments?.getString("kyc_data")
            ?.takeIf { arguments?.getString("redirection") == "confirm-pan" }
            ?.let { Gson().fromJson(it, KYCData::class.java) }
        if (data == null) {
            binding.actionButton.setOnClickListener(ActionClickListener(8, this))
        } else {
            binding.title.setText(R.string.kyc_pan_confirm_title)
            binding.inputText.setText(data.pan)
            binding.inputText.isEnabled = false
            binding.panName.text = data.name
            binding.panName.visibility = View.VISIBLE
            binding.consentCheckBox.visibility = View.GONE
            binding.actionButton.setText(R.string.kyc_confirm)
            binding.actionButton.setOnClickListener {
                // The button stays disabled while the confirmation runs. Only an ErrorResult
                // reaching handle enables it again.
                binding.actionButton.isEnabled = false
                confirmViewModel.confirmPAN(authToken, ConfirmPanRequest(true))
            }
        }
        (activity as? LoanStepsActivity)?.setBackButton("pan", data != null)
        // The polled state shares this path, so each poll answer is judged by the same button rule
        // and dispatch.
        panViewModel.updatePANResponse.observe(viewLifecycleOwner, ::handle)
        panViewModel.getStateResponse.observe(viewLifecycleOwner, ::handle)
        confirmViewModel.confirmPANResponse.observe(viewLifecycleOwner, ::handle)
    }

    private fun handle(result: ApiResponse<*>) {
        // A SharedContinuation leaves the button as it is. A success keeps it disabled and an
        // ErrorResult enables it, so a refused PAN can be sent again.
        if (result != SharedContinuation) binding?.actionButton?.isEnabled = result is ErrorResult
        // The callback ignores its second argument and re-polls with the token it is given. 3000L
        // is the delay passed along with it.
        ApiResultHandler.handleResult(result, authToken, loadingDialog, requireActivity(),
            { token, _ -> panViewModel.getState(token) }, 3000L)
    }

    override fun onDestroyView() {
        // The dialog is handled before the binding is dropped, while the fragment still has its
        // view.
        loadingDialog.q()
        binding = null
        super.onDestroyView()
    }
}
