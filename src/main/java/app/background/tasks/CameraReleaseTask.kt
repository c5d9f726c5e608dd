package app.background.tasks

import app.kyc.flow.OkycInitFragment
import facecamera.FaceCameraController

/**
 * A task posted on a handler, chosen by [kind]. Kind 29 polls the OKYC state for
 * OkycInitFragment while the workflow is PROCESSING: it asks the state and runs again after 3 s,
 * until the fragment's completeStep ends the polling. Kind 13 releases FaceCameraController's camera.
 */
class CameraReleaseTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                val controller = target as FaceCameraController
                // With no camera open, only the field is cleared.
                controller.camera?.let {
                    // The callback is removed, then the preview stopped, and the camera is
                    // released last, since it cannot be used after release.
                    it.setPreviewCallback(null)
                    it.stopPreview()
                    it.release()
                }
                controller.camera = null
            }
            29 -> {
                val fragment = target as OkycInitFragment
                // Once processing has stopped, the task returns without posting itself again, and
                // that ends the polling.
                if (!fragment.processingStarted) return
                fragment.viewModel.getState(fragment.authToken)
                fragment.handler.postDelayed(this, 3000L)
            }
        }
    }
}
