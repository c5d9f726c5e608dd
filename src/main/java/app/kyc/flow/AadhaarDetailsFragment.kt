/*
 * Shows the name and masked Aadhaar number parsed from the kyc_data argument, and sends the
 * customer's yes or no through ConfirmAadharViewModel. Both buttons are disabled when an answer is
 * sent and enabled again only when the result is an error. Each result then goes to
 * ApiResultHandler with a callback that asks the workflow state again.
 */
package app.kyc.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.network.ErrorResult
import app.network.SharedContinuation
import com.google.gson.Gson
import com.torbevex.models.ConfirmAadhaarwithOTPRequest
import com.torbevex.models.KYCData
import com.torbevex.ui.LoanStepsActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.ConfirmAadharViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The Aadhaar details of the KYC ("kyc_data"), which the customer confirms (btnNext) or says are
 * not theirs (btnAadhaarIssueDate: the KYC starts again). The answer goes to the next screen by
 * ApiResultHandler; a busy workflow is asked again every [delayTime].
 */
class AadhaarDetailsFragment : androidx.fragment.app.Fragment() {

    /**
     * The factory comes from the activity, but viewModels still scopes the instance to this
     * fragment.
     */
    private val viewModel: ConfirmAadharViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    var binding: FragmentAadhaarDetailsBinding? = null
    var delayTime = 3000L
    private var authToken: String? = null
    private lateinit var loadingDialog: c_2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAadhaarDetailsBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        authToken = AppPreferences(requireContext()).getString("xcc-auth")
        loadingDialog = c_2(requireActivity())
        val binding = binding!!
        // A missing argument leaves data null, and the name and number fields are then given null
        // text.
        val data = arguments?.getString("kyc_data")?.let { Gson().fromJson(it, KYCData::class.java) }
        binding.aadhaarName.text = data?.name
        binding.aadhaarNumber.text = data?.maskedAadhaar
        binding.btnNext.setOnClickListener { confirm(true) }
        binding.btnAadhaarIssueDate.setOnClickListener { confirm(false) }
        (activity as? LoanStepsActivity)?.setBackButton("aadhaar", false)
        viewModel.confirmAadhaarResponse.observe(viewLifecycleOwner) { result ->
            if (result != SharedContinuation) enableButtons(result is ErrorResult)
            ApiResultHandler.handleResult(result, authToken, loadingDialog, requireActivity(),
                { token, _ -> viewModel.getState(token) }, delayTime)
        }
    }

    private fun confirm(confirmed: Boolean) {
        // Disabled before the request, so a second tap cannot send a second answer.
        enableButtons(false)
        viewModel.confirmAadhaar(authToken, ConfirmAadhaarwithOTPRequest(confirmed))
    }

    private fun enableButtons(enabled: Boolean) {
        binding?.btnNext?.isEnabled = enabled
        binding?.btnAadhaarIssueDate?.isEnabled = enabled
    }

    override fun onDestroyView() {
        loadingDialog.q()
        // Cleared once the views are gone. The safe calls in enableButtons then do nothing if a
        // result arrives later.
        binding = null
        super.onDestroyView()
    }
}
