/*
 * Attaches three observers and then requests the metadata last, so its answer reaches the gender
 * spinner. The verify answer records which email passed, and save compares the field against that
 * record before sending. The save answer sets the button state and is passed to ApiResultHandler,
 * which gets a callback that re-polls the state every 3000 ms.
 */
package app.kyc.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.FullRequest
import com.torbevex.models.LoanMetaDataResponse
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.PersonalDetailsViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * Personal details: the name, a gender from the choices the service gives, and an email that the
 * service has checked before the form is saved. The save's answer goes to the next screen by
 * ApiResultHandler.
 */
class PersonalDetailsFragment : androidx.fragment.app.Fragment() {

    private val viewModel: PersonalDetailsViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    var binding: FragmentPersonalDetailsBinding? = null
    private var authToken: String? = null
    /**
     * Holds the field text at the moment a verify success arrives. It is cleared on every verify
     * press, so only the latest answer counts.
     */
    private var verifiedEmail: String? = null
    private lateinit var loadingDialog: c_2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPersonalDetailsBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        authToken = AppPreferences(requireContext()).getString("xcc-auth")
        loadingDialog = c_2(requireActivity())
        val binding = binding!!
        viewModel.metaResponse.observe(viewLifecycleOwner) { result ->
            if (result is SuccessResult<*>) {
                // Missing genders give an empty list, which leaves the spinner with no selected
                // item.
                val genders = (result.data as LoanMetaDataResponse).response?.genders.orEmpty()
                binding.genderInput.adapter =
                    ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, genders)
            } else if (result is ErrorResult) {
                binding.statusText.text = result.message
            }
        }
        binding.verifyEmailButton.setOnClickListener {
            verifiedEmail = null
            viewModel.verifyEmail(authToken, binding.emailInput.text.toString().trim())
        }
        viewModel.verifyEmailResponse.observe(viewLifecycleOwner) { result ->
            when (result) {
                is SuccessResult<*> -> {
                    // Reads the field when the answer arrives, not when the request was sent.
                    verifiedEmail = binding.emailInput.text.toString().trim()
                    binding.statusText.setText(R.string.kyc_email_verified)
                }
                is ErrorResult -> binding.statusText.text = result.message
                else -> {}
            }
        }
        binding.saveButton.setOnClickListener {
            val name = binding.nameInput.text.toString().trim()
            val email = binding.emailInput.text.toString().trim()
            if (name.isEmpty() || email != verifiedEmail) {
                binding.statusText.setText(R.string.kyc_verify_email_first)
            } else {
                binding.saveButton.isEnabled = false
                // selectedItem is null when the spinner is empty, and that null is sent as the
                // gender.
                viewModel.save(authToken, FullRequest(name, email, binding.genderInput.selectedItem as String?))
            }
        }
        viewModel.saveResponse.observe(viewLifecycleOwner) { result ->
            if (result != SharedContinuation) binding.saveButton.isEnabled = result is ErrorResult
            ApiResultHandler.handleResult(result, authToken, loadingDialog, requireActivity(),
                { token, _ -> viewModel.getState(token) }, 3000L)
        }
        viewModel.getMeta(authToken)
    }

    override fun onDestroyView() {
        loadingDialog.q()
        binding = null
        super.onDestroyView()
    }
}
