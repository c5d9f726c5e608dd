package ai.digitap.faceclient.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.List;

/** STAND-IN for the face SDK's camera helper (see stubs/faceclient): the members the camera code calls. */
public final class FaceUtils {
    private static final FaceUtils INSTANCE = new FaceUtils();
    /** The orientation of the camera in use, in degrees. */
    public static int cameraOrientation;

    public static FaceUtils getInstance() {
        return INSTANCE;
    }

    /** The preview size whose aspect ratio is nearest [aspectRatio]; null when there are none. */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double aspectRatio) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs((double) s.width / s.height - aspectRatio)
                    < Math.abs((double) best.width / best.height - aspectRatio)) best = s;
        }
        return best;
    }

    /** The display's rotation constant (0 to 3). */
    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** The bitmap scaled to [percent] of its size. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int percent) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * percent / 100),
                Math.max(1, bitmap.getHeight() * percent / 100), true);
    }
}
