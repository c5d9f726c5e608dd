package app.kyc.flow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listeners.ActionClickListener
import com.google.gson.Gson
import com.torbevex.models.KYCData
import com.torbevex.ui.DigilockerStatusActivity

/**
 * The DigiLocker redirect (digilocker-redirect): its page ([webUrl], from the step's data passed
 * as "captcha_base64") opens in the web view (ActionClickListener kind 7, which disables the
 * button); back from it, the customer goes on to DigilockerStatusActivity.
 */
class CaptchaFragment : androidx.fragment.app.Fragment() {

    var binding: FragmentCaptchaBinding? = null
    var webUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCaptchaBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Stays null when the argument is missing or its data holds no url.
        webUrl = arguments?.getString("captcha_base64")?.let { Gson().fromJson(it, KYCData::class.java)?.url }
        binding!!.openButton.setOnClickListener(ActionClickListener(7, this))
    }

    override fun onResume() {
        super.onResume()
        // A disabled button means the page was opened, since kind 7 disables it. Coming back here
        // then goes on to the status screen. With no view, the result is null, not false, and
        // nothing happens.
        if (binding?.openButton?.isEnabled == false) {
            startActivity(Intent(requireContext(), DigilockerStatusActivity::class.java))
            // Finishing keeps Back from returning to this redirect.
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
