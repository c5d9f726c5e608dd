/*
 * FragmentSelfieCaptureBinding looks up its three views by id. The fragment launches the face
 * SDK's activity through the result API and keeps the returned base64 picture. The picture is
 * previewed and sent for scoring. The score answer goes to onFaceMatch, which sends the picture
 * only on an explicit match. The capture, state and error-report answers all go to onState. Every
 * failure path ends in showError, which enables the button again.
 */
package app.kyc.flow

import ai.digitap.faceclient.config.DTFaceConfig
import ai.digitap.faceclient.ui.DTFaceActivity
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.FaceMatchScoreResponse
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.SelfieViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences
import java.net.HttpURLConnection

/** The selfie step's views. */
class FragmentSelfieCaptureBinding(private val rootView: View) : ViewBinding {
    /**
     * A missing id makes the constructor throw, because each property is non-null.
     */
    @JvmField val selfiePreview: ImageView = rootView.findViewById(R.id.selfie_preview)
    @JvmField val errorText: TextView = rootView.findViewById(R.id.selfie_error)
    @JvmField val actionButton: Button = rootView.findViewById(R.id.action_button)
    override fun getRoot(): View = rootView

    companion object {
        /**
         * The parent supplies layout parameters but the view is not attached to it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentSelfieCaptureBinding(inflater.inflate(R.layout.fragment_selfie_capture, parent, false))
    }
}

/**
 * The selfie step: the face SDK's capture screen takes the picture, its face-match score is asked
 * for, and a matching selfie is sent, after which the workflow state opens the next step; a
 * mismatch is shown and the customer tries again.
 */
class SelfieCaptureFragment : Fragment() {

    val viewModel: SelfieViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    /**
     * Nulled in onDestroyView, so later callbacks reach the views only through safe calls.
     */
    var _binding: FragmentSelfieCaptureBinding? = null

    /** The wait before the workflow state is asked again while it is PROCESSING. */
    var pollIntervalMillis = 3000L

    private var token: String? = null
    private var image: String? = null
    private lateinit var loadingDialog: c_2

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * created, as the result API requires.
     */
    private val capture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val picture = result.data?.getStringExtra(DTFaceActivity.EXTRA_IMAGE)
        // A cancelled capture, or one without the image extra, counts as not taken.
        if (result.resultCode == Activity.RESULT_OK && picture != null) {
            // Kept so onFaceMatch can send the same picture after scoring.
            image = picture
            showPicture(picture)
            // Disabled until showError enables it again.
            _binding?.actionButton?.isEnabled = false
            viewModel.scoreFaceMatch(token, picture)
        } else {
            showError(getString(R.string.selfie_not_taken))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSelfieCaptureBinding.inflate(inflater, container)
        _binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        token = AppPreferences(requireContext()).getString("xcc-auth")
        loadingDialog = c_2(requireActivity())
        _binding!!.actionButton.setOnClickListener {
            _binding?.errorText?.text = ""
            // Starts the SDK activity with the front camera.
            capture.launch(Intent(requireContext(), DTFaceActivity::class.java)
                .putExtra(DTFaceActivity.EXTRA_CONFIG, DTFaceConfig(DTFaceConfig.CameraFacing.FRONT)))
        }
        viewModel.faceMatchResponse.observe(viewLifecycleOwner) { onFaceMatch(it as ApiResponse<*>) }
        viewModel.captureSelfieResponse.observe(viewLifecycleOwner) { onState(it as ApiResponse<*>) }
        viewModel.getStateResponse.observe(viewLifecycleOwner) { onState(it as ApiResponse<*>) }
        viewModel.updateErrorMessageResponse.observe(viewLifecycleOwner) { onState(it as ApiResponse<*>) }
    }

    override fun onDestroyView() {
        loadingDialog.q()
        _binding = null
        super.onDestroyView()
    }

    /** A passing score sends the selfie; a failing one is shown. */
    private fun onFaceMatch(response: ApiResponse<*>) {
        when (response) {
            SharedContinuation -> loadingDialog.x()
            is ErrorResult -> showError(response.message ?: getString(R.string.selfie_not_taken))
            is SuccessResult<*> -> {
                val picture = image
                // Requires match to be exactly true. A missing response or a false score shows the
                // mismatch message.
                if ((response.data as? FaceMatchScoreResponse)?.match == true && picture != null) {
                    viewModel.captureSelfie(token, picture)
                } else {
                    showError(getString(R.string.selfie_mismatch))
                }
            }
        }
    }

    private fun onState(response: ApiResponse<*>) {
        // Non-401 errors stop here. A 500 shows its message, while a 401 goes on to
        // ApiResultHandler with the token.
        if (response is ErrorResult && response.code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            showError(response.message ?: getString(R.string.selfie_not_taken))
            return
        }
        // The callback re-polls the state, and pollIntervalMillis is the delay passed with it.
        ApiResultHandler.handleResult(response, token, loadingDialog, requireActivity(),
            { t, _ -> viewModel.getState(t) }, pollIntervalMillis)
    }

    private fun showError(message: String) {
        loadingDialog.q()
        _binding?.errorText?.text = message
        _binding?.actionButton?.isEnabled = true
    }

    private fun showPicture(picture: String) {
        // Bad base64 leaves the preview unchanged, and bytes that are not an image decode to null
        // and are skipped.
        val bytes = runCatching { Base64.decode(picture, Base64.DEFAULT) }.getOrNull() ?: return
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { _binding?.selfiePreview?.setImageBitmap(it) }
    }
}
