package facecamera;

import ai.digitap.faceclient.exception.DTException;
import ai.digitap.faceclient.ui.DTFaceActivity;

/**
 * A camera error brought to the UI thread. Kind 0 logs a message with the host; kind 1 ends the
 * capture screen with the SDK error.
 */
public final class ErrorReportTask implements Runnable {
    private final int kind;
    private final FaceCameraController controller;
    private final Object error;

    public ErrorReportTask(int kind, FaceCameraController controller, Object error) {
        this.kind = kind;
        this.controller = controller;
        this.error = error;
    }

    @Override
    public void run() {
        // Any kind other than 0 takes the second branch. error must be a String for kind 0 and a
        // DTException otherwise, or the cast throws. Without a DTFaceActivity, nothing happens.
        if (kind == 0) {
            controller.host.logError((String) error);
        } else if (controller.host.previewState.getActivity() instanceof DTFaceActivity) {
            ((DTFaceActivity) controller.host.previewState.getActivity()).sendBackResult((DTException) error, null);
        }
    }
}
