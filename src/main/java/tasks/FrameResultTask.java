package tasks;

import ai.digitap.faceclient.ui.DTFaceActivity;

import android.graphics.Bitmap;
import android.util.Base64;

import faceui.CameraHost;

import java.io.ByteArrayOutputStream;

/**
 * A camera frame's result, chosen by kind. Kind 8: a preview frame that passed the gate is the
 * picture; the capture screen hands it back (JPEG, Base64). Without a capture screen the gate
 * opens again for the next frame.
 */
public final class FrameResultTask implements Runnable {
    private final CameraHost host;
    private final Bitmap frame;
    private final int kind;
    private final boolean flag;

    public FrameResultTask(CameraHost host, Bitmap frame, int kind, boolean flag) {
        this.host = host;
        this.frame = frame;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Only kind 8 does anything here.
        if (kind != 8) return;
        // After a frame is handed back the gate stays closed, so no further frame goes through.
        if (frame != null && host.previewState.getActivity() instanceof DTFaceActivity) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90 of 100. NO_WRAP gives one line of Base64, without line breaks.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            ((DTFaceActivity) host.previewState.getActivity())
                    .sendBackResult(null, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } else {
            // A null frame, or a host without a capture screen, opens the gate for the next frame.
            host.previewState.frameGate.ready = Boolean.TRUE;
        }
    }
}
