package app.background.tasks

import app.kyc.flow.OkycInitFragment

/**
 * A task posted on a handler, chosen by [kind]. Kind 29 polls the OKYC state for
 * OkycInitFragment while the workflow is PROCESSING: it asks the state and runs again after 3 s,
 * until the fragment's completeStep ends the polling.
 */
class CameraReleaseTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            29 -> {
                val fragment = target as OkycInitFragment
                if (!fragment.processingStarted) return
                fragment.viewModel.getState(fragment.errorId)
                fragment.handler.postDelayed(this, 3000L)
            }
        }
    }
}
