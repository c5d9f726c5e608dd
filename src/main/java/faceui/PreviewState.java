package faceui;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.concurrent.Executor;

/**
 * The face-capture screen's preview: its activity, the gate that lets one frame at a time
 * through, the last decoded frame and the executor the frame results run on.
 */
public class PreviewState {
    public final FrameGate frameGate = new FrameGate();
    public Bitmap lastBitmap;
    /**
     * Null until the screen sets it.
     */
    public Executor callbackExecutor;
    private final Activity activity;

    public PreviewState(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public static final class FrameGate {
        /**
         * Starts open, so the first frame passes. FrameResultTask opens it again when no capture
         * screen takes a frame.
         */
        public Boolean ready = Boolean.TRUE;
    }
}
