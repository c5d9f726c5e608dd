package ai.digitap.faceclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** STAND-IN for the face SDK's bitmap helper (see stubs/faceclient). */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The bitmap after a JPEG round trip at [quality]. */
    public static Bitmap compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
