package ai.digitap.faceclient.ui;

import ai.digitap.faceclient.config.DTFaceConfig;
import ai.digitap.faceclient.exception.DTException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import stubs.camera.StandInCamera;

/**
 * STAND-IN for the face SDK's capture screen (the SDK is served by no registry; see
 * stubs/faceclient): started for a result with a DTFaceConfig in EXTRA_CONFIG, it takes one picture
 * from the camera stand-in (stubs.camera.StandInCamera) and hands it back: RESULT_OK with the
 * picture as Base64 in EXTRA_IMAGE, or RESULT_CANCELED with the error in EXTRA_ERROR.
 */
public class DTFaceActivity extends Activity {
    public static final String TAG = "DTFaceActivity";
    public static final String EXTRA_CONFIG = "dt_face_config";
    public static final String EXTRA_IMAGE = "dt_face_image";
    public static final String EXTRA_ERROR = "dt_face_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getIntent().getSerializableExtra(EXTRA_CONFIG) instanceof DTFaceConfig)) {
            sendBackResult(new DTException(DTException.DigiTapSdkErrorCode.CAPTURE_FAILED, "No face config"), null);
            return;
        }
        byte[] frame = StandInCamera.takeFrame();
        if (frame == null) {
            sendBackResult(new DTException(DTException.DigiTapSdkErrorCode.CAMERA_NOT_FOUND, "No camera frame"), null);
        } else {
            sendBackResult(null, Base64.encodeToString(frame, Base64.NO_WRAP));
        }
    }

    /** Ends the capture with the error, or with the picture (Base64). */
    public void sendBackResult(DTException error, String image) {
        Intent data = new Intent();
        if (error != null) data.putExtra(EXTRA_ERROR, error.getMessage());
        if (image != null) data.putExtra(EXTRA_IMAGE, image);
        setResult(error == null && image != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
