package app.kyc.flow

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A KYC step whose workflow answers WorkflowStateHandler turns into the step's screen: it shows
 * the waiting for a PROCESSING state, goes back to the captcha (init-okyc), and retries a step
 * that failed (RetryStepAction).
 */
abstract class KycFragment : Fragment() {
    /**
     * Null after the view is destroyed, so subclasses reach views only through safe calls.
     */
    abstract val binding: ViewBinding?

    abstract fun showProcessing()

    abstract fun hideProcessing()

    /**
     * image is the captcha picture in Base64, handed on to the captcha step. It may be null.
     */
    abstract fun showCaptcha(image: String?)

    /** Asks the workflow state again. */
    abstract fun refreshState()

    /** Reports that [step] failed, so the workflow can recover. */
    abstract fun reportError(step: String)
}
