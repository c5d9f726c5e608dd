package faceui;

import android.util.Log;

/** What the camera controller works for: the preview it feeds, and where its errors go. */
public class CameraHost {
    public final PreviewState previewState;

    public CameraHost(PreviewState previewState) {
        this.previewState = previewState;
    }

    /**
     * Only logs, under the tag "CameraHost". The capture screen stays open.
     */
    public void logError(String message) {
        Log.e("CameraHost", message);
    }
}
