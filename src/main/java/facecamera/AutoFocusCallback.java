package facecamera;

import android.hardware.Camera;

/** The answer to a focus pass; the preview goes on whether or not it focused. */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    /**
     * Does nothing: a failed focus is neither retried nor reported.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
