package app.task

import androidx.camera.core.impl.ImageReaderProxy

/**
 * Small task whose job is chosen by [kind]; [target] and [arg] hold what the job works on.
 * Kind 8: [target] is a reader that wraps another one and [arg] the listener set on it; when the
 * wrapped reader has an image, the listener is told about the wrapping reader.
 */
class SwitchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?
) : ImageReaderProxy.OnImageAvailableListener {

    /**
     * Passes on the wrapping reader, not the one it was called with, so the listener sees the
     * reader it was set on.
     */
    override fun onImageAvailable(imageReader: ImageReaderProxy) {
        (arg as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(target as ImageReaderProxy)
    }
}
