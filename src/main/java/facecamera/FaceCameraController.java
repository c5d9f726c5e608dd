/*
 * Runs a legacy android.hardware.Camera preview on a TextureView for face capture. initialize
 * picks the camera index that matches the requested facing. resume opens that camera, and once the
 * surface texture exists, setUpSurfaceAndCamera configures parameters and orientation, attaches
 * PreviewFrameCallback and starts the preview. When hostType is 1, the lookup, open and release
 * run on a single-thread executor and error reports hop to the UI thread; otherwise the lookup and
 * open run on the calling thread. Failures go to reportError or reportException instead of being
 * thrown.
 */
package facecamera;

import ai.digitap.faceclient.config.DTFaceConfig;
import ai.digitap.faceclient.exception.DTException;
import ai.digitap.faceclient.ui.DTFaceActivity;
import ai.digitap.faceclient.utils.FaceUtils;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;

import device.CameraDevice;

import faceui.CameraHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.background.tasks.CameraReleaseTask;

public final class FaceCameraController extends CameraDevice implements TextureView.SurfaceTextureListener {
    /**
     * Having a single thread means tasks run in submission order, so the camera lookup queued by
     * initialize finishes before the open queued by resume, and a release queued by pause or
     * destroy runs after both.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final FragmentActivity activity;
    public final CameraHost host;
    public final TextureView textureView;
    public final DTFaceConfig.CameraFacing facing;
    /**
     * A value of 1 sends the camera lookup and open to the executor and error reports to the UI
     * thread; any other value does that work directly.
     */
    public final int hostType;
    /**
     * Starts at 0 and is overwritten by findCameraId, which stores -1 on failure; openCamera skips
     * negative ids, so camera then stays null.
     */
    public int cameraId = 0;
    public Camera camera;
    /**
     * Stays null until the first setUpSurfaceAndCamera call builds it; later calls reuse it
     * instead of querying the device again.
     */
    public Camera.Parameters cameraParameters;
    /**
     * Set only after onSurfaceTextureAvailable has run and cleared by destroy or
     * onSurfaceTextureDestroyed, so a camera opened later is set up only when a texture exists.
     */
    public boolean surfaceReady = false;
    public SurfaceTexture surfaceTexture;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback(this);
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    public final TouchListener touchListener = new TouchListener(0, this);

    public FaceCameraController(FragmentActivity fragmentActivity, CameraHost host,
            TextureView textureView, DTFaceConfig.CameraFacing cameraFacing, int hostType) {
        this.activity = fragmentActivity;
        this.host = host;
        this.textureView = textureView;
        this.facing = cameraFacing;
        this.hostType = hostType;
    }

    /**
     * Cancels any running focus sweep, sets the tap box as focus area (weight 1000) and metering
     * area (weight 400) where the device supports them, then starts one autofocus sweep; camera
     * errors are swallowed.
     */
    public final void focusAt(float touchX, float touchY) {
        // The tap box is 200 px square, centred on the touch point, so a tap at (300, 500) gives
        // left 200, top 400, right 400, bottom 600.
        int left = (int) (touchX - 100.0f);
        int top = (int) (touchY - 100.0f);
        int right = (int) (touchX + 100.0f);
        int bottom = (int) (touchY + 100.0f);
        Rect tapArea = new Rect(left, top, right, bottom);

        // This maps view pixels to the camera area space of -1000 to 1000. For example, on a 1000
        // px wide view, left 400 becomes 400*2000/1000-1000 = -200. Taps near an edge can give
        // values outside that range, so the area is clipped to it.
        Rect rect = new Rect(((tapArea.left * 2000) / textureView.getWidth())-1000, ((tapArea.top * 2000) / textureView.getHeight())-1000,
                ((tapArea.right * 2000) / textureView.getWidth())-1000, ((tapArea.bottom * 2000) / textureView.getHeight())-1000);
        // On a 1000 px wide view, a tap at x = 50 gives left -50, which maps to -50*2000/1000-1000
        // = -1100 and is clipped to -1000.
        rect.intersect(-1000, -1000, 1000, 1000);

        if (this.camera != null) {
            Camera.Parameters parameters = null;
            try {
                // Any focus sweep that is still running is stopped before the areas change, and
                // getParameters is read inside the same try so a failing camera leaves parameters
                // null and skips the update.
                this.camera.cancelAutoFocus();
                parameters = this.camera.getParameters();
            } catch (Throwable ignored) {
            }
            if (parameters != null) {
                ArrayList focusAreas = new ArrayList();
                focusAreas.add(new Camera.Area(rect, 1000));
                ArrayList meteringAreas = new ArrayList();
                meteringAreas.add(new Camera.Area(rect, 400));
                // Focus mode switches to auto only when the device accepts focus areas, so devices
                // without area support keep their current mode.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusMode("auto");
                    parameters.setFocusAreas(focusAreas);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(meteringAreas);
                }
                try {
                    this.camera.setParameters(parameters);
                    // This single sweep uses the new areas and reports its result to
                    // autoFocusCallback.
                    this.camera.autoFocus(this.autoFocusCallback);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Any exception raised while reporting is swallowed, so reporting never throws back into the
     * camera code that called it.
     */
    public final void reportError(String str) {
        try {
            // For hostType 1 with an activity, ErrorReportTask kind 0 handles the message on the
            // UI thread; otherwise host.logError is called on the current thread.
            if (this.hostType == 1) {
                Activity activity = this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new ErrorReportTask(0, this, str));
                    return;
                }
            }
            host.logError(str);
        } catch (Throwable ignored) {
        }
    }

    public final void reportException(DTException dTException) {
        try {
            // For hostType 1 with an activity, ErrorReportTask kind 1 takes the exception on the
            // UI thread; otherwise the exception is passed as the result to the DTFaceActivity
            // held by host.previewState, with a null second argument.
            if (this.hostType == 1) {
                Activity activity = this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new ErrorReportTask(1, this, dTException));
                    return;
                }
            }
            DTFaceActivity activity = (DTFaceActivity) this.host.previewState.getActivity();
            if (activity != null) {
                activity.sendBackResult(dTException, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans camera indices in ascending order and returns the first whose facing matches facing,
     * or -1 after reporting an exception when there are no cameras, no match, or getCameraInfo
     * throws. For example, with back at 0 and front at 1, FRONT returns 1.
     */
    public final int findCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        int i = -1;

        if (numberOfCameras == 0) {
            reportException(new DTException(DTException.DigiTapSdkErrorCode.CAMERA_NOT_FOUND));
            return -1;
        }

        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            for (int i_temp = 0; i_temp < numberOfCameras; i_temp++) {
                Camera.getCameraInfo(i_temp, cameraInfo);

                if ((this.facing == DTFaceConfig.CameraFacing.FRONT
                        && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        || (this.facing == DTFaceConfig.CameraFacing.BACK
                                && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {

                    i = i_temp;
                    // This static orientation is what setUpSurfaceAndCamera later reads to compute
                    // the display rotation.
                    FaceUtils.cameraOrientation = cameraInfo.orientation;
                    break; // break the loop after finding the desired camera index
                }
            }

            if (i == -1) {
                reportException(
                        new DTException(DTException.DigiTapSdkErrorCode.GET_CAMERA_INFO_FAILED,
                                "Getting camera info failed, Unable to set facing"));
            }
        } catch (Exception e) {
            String str = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
            reportException(new DTException(DTException.DigiTapSdkErrorCode.GET_CAMERA_INFO_FAILED,
                    "Getting camera info failed, " + str));
        }

        return i;
    }

    /**
     * Opens only when no camera is held and the id is non-negative, so repeated resumes do not
     * reopen the camera; a failure leaves camera null and is reported as CAMERA_LAUNCH_FAILED.
     */
    public final void openCamera() {
        if (this.camera == null) {
            int id = this.cameraId;
            if (id >= 0) {
                try {
                    this.camera = Camera.open(id);
                } catch (Exception e) {
                    String str = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                    reportException(new DTException(DTException.DigiTapSdkErrorCode.CAMERA_LAUNCH_FAILED,
                            "Error in opening camera, " + str));
                }
            }
        }
    }


    public final void releaseCameraInBackground() {
        try {
            if (this.camera != null) {
                // Once destroy has shut the executor down, execute throws
                // RejectedExecutionException, which the catch below logs.
                this.executor.execute(new CameraReleaseTask(13, this));
            }
        } catch (Throwable t) {
            String str = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : "";
            this.host.logError("releaseCameraInBackground :" + str);
        }
    }

    /**
     * Does nothing until openCamera has set camera. It builds or reuses parameters, points the
     * preview at surfaceTexture, sets the display orientation, attaches the frame callback and
     * starts the preview; any failure is passed to reportError.
     */
    public final void setUpSurfaceAndCamera() {
        String localizedMessage;
        Camera camera = this.camera;

        if (camera != null) {
            try {
                Camera.Parameters parameters = this.cameraParameters;
                FragmentActivity fragmentActivity = this.activity;

                Camera.Size size;

                if (parameters == null) {
                    Camera.Parameters cameraParameters = camera.getParameters();
                    cameraParameters.setPreviewFormat(ImageFormat.NV21);
                    cameraParameters.setJpegQuality(100);

                    List<Camera.Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
                    int maxArea = 0;
                    int maxIndex = 0;
                    // Picks the largest area; for 4000x3000 (12,000,000) against 4160x2340
                    // (9,734,400) it takes 4000x3000, and the strict > keeps the first of equal
                    // areas. An empty list makes get(0) throw, which the outer catch reports.
                    for (int i = 0; i < supportedPictureSizes.size(); i++) {
                        Camera.Size cameraPictureSize = supportedPictureSizes.get(i);
                        int area = cameraPictureSize.height * cameraPictureSize.width;
                        if (area > maxArea) {
                            maxIndex = i;
                            maxArea = area;
                        }
                    }

                    Camera.Size size2 = supportedPictureSizes.get(maxIndex);
                    cameraParameters.setPictureSize(size2.width, size2.height);
                    double aspectRatio = (double) size2.width / size2.height;
                    List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
                

                    size = FaceUtils.getOptimalPreviewSize(fragmentActivity, supportedPreviewSizes,
                            aspectRatio);
                    // Each dimension is capped separately: a 1280x720 choice becomes 640x480 and
                    // 320x240 stays as is. PreviewFrameCallback decodes every frame as 640x480
                    // NV21.
                    if (size == null) {
                        cameraParameters.setPreviewSize(640, 480);
                    } else {
                        int width = size.width;
                        if (width >= 640) {
                            width = 640;
                        }
                        int height = size.height;
                        cameraParameters.setPreviewSize(width, height >= 480 ? 480 : height);
                    }
                    try {
                        List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
                        // continuous-picture is preferred because it keeps refocusing by itself;
                        // auto is used only when it is the sole option, and then focus is
                        // triggered explicitly below.
                        if (supportedFocusModes.contains("continuous-picture")) {
                            cameraParameters.setFocusMode("continuous-picture");
                        } else if (supportedFocusModes.contains("auto")) {
                            cameraParameters.setFocusMode("auto");
                        }
                    } catch (Exception ignored) {

                    }
                    this.cameraParameters = cameraParameters;
                }
                try {
                    this.camera.setParameters(this.cameraParameters);
                } catch (Exception ignored) {
                    // If the device rejects the full parameter set, it is retried once with a
                    // 640x480 preview; a second rejection falls through to the outer catch.
                    this.cameraParameters.setPreviewSize(640, 480);
                    this.camera.setParameters(this.cameraParameters);
                }
                try {
                    // The preview must target the TextureView's texture before startPreview; on
                    // failure the method returns early, so no preview is started.
                    this.camera.setPreviewTexture(this.surfaceTexture);
                } catch (Exception e) {
                    localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                    reportError("setPreviewTexture: " + localizedMessage);
                    return;
                }

                int rotation = FaceUtils.getDisplayRotation(fragmentActivity);
                // Rotation codes 1, 2 and 3 become 90, 180 and 270 degrees, and any other value
                // becomes 0.
                switch (rotation) {
                    case 1:
                        rotation = 90;
                        break;
                    case 2:
                        rotation = 180;
                        break;
                    case 3:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                        break;
                }
                
                // Front example: orientation 270 with rotation 0 gives (360-270)%360 = 90. Back
                // example: orientation 90 with rotation 90 gives (360+0)%360 = 0.
                if (this.facing == DTFaceConfig.CameraFacing.FRONT) {
                    rotation = (360 - ((FaceUtils.cameraOrientation + rotation) % 360)) % 360; // compensate the mirror for front camera
                } else {
                    rotation = (360 + (FaceUtils.cameraOrientation - rotation)) % 360;
                }
  
                this.camera.setDisplayOrientation(rotation);
              

                // The callback is attached before startPreview so the first frames already reach
                // PreviewFrameCallback.
                this.camera.setPreviewCallback(this.previewCallback);
                this.camera.startPreview();

                // In auto mode the camera does not refocus by itself, so one sweep is started here
                // after cancelling any pending one.
                if (this.cameraParameters.getFocusMode().equals("auto")) {
                    try {
                        this.camera.cancelAutoFocus();
                        this.camera.autoFocus(this.autoFocusCallback);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable t) {
                String localizedMessage2 = t.getLocalizedMessage() != null ? t.getLocalizedMessage()
                        : "";
                reportError("setUpSurfaceAndCamera: " + localizedMessage2);
            }
        }
    }

    @Override
    public final void initialize() {
        // For hostType 1, FaceTask kind 0 runs findCameraId on the executor; the listener is
        // registered afterwards in both cases, so setup waits for onSurfaceTextureAvailable.
        if (this.hostType == 1) {
            FaceTask task = new FaceTask(this, 0);
            this.executor.execute(task);
        } else {
            this.cameraId = findCameraId();
        }
        this.textureView.setSurfaceTextureListener(this);
    }

    @Override
    public final void pause() {
        if (this.camera != null) {
            releaseCameraInBackground();
        }
    }

    @Override
    public final void resume() {
        // The non-executor path opens and sets up on the calling thread, then posts FaceTask kind
        // 2 to the view to install the tap-to-focus listener; hostType 1 queues FaceTask kind 1,
        // which does the same work off the UI thread.
        if (this.hostType != 1 || this.executor == null) {
            openCamera();
            if (this.surfaceReady) {
                setUpSurfaceAndCamera();
            }
            try {
                this.textureView.post(new FaceTask(this, 2));
                return;
            } catch (Throwable ignored) {
                return;
            }
        }

        this.executor.execute(new FaceTask(this, 1));
    }

    @Override
    public final void destroy() {
        // Clearing the flag and the listener first stops surface callbacks from starting a new
        // setup. The release is queued before shutdown, and shutdown still runs tasks that are
        // already queued.
        this.surfaceReady = false;
        TextureView textureView = this.textureView;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        if (this.camera != null) {
            releaseCameraInBackground();
        }

        ExecutorService service = this.executor;
        if (service != null && !service.isShutdown()) {
            service.shutdown();
        }
    }

    @Override
    public final void detachPreviewCallback() {
        try {
            Camera camera = this.camera;
            if (camera != null) {
                // After this, frames no longer reach PreviewFrameCallback, while the preview
                // itself keeps running.
                camera.setPreviewCallback(null);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        try {
            // setUpSurfaceAndCamera does nothing while camera is still null; surfaceReady is set
            // only afterwards, so a later open by resume or FaceTask kind 1 performs the setup
            // instead.
            this.surfaceTexture = surfaceTexture;
            setUpSurfaceAndCamera();
            this.surfaceReady = true;
        } catch (Exception e) {
            String localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
            this.host.logError("onSurfaceTextureAvailable : " + localizedMessage);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceReady = false;
        // Returning true tells TextureView that it may release the texture itself.
        return true;
    }

    /**
     * Size changes do not reconfigure the preview; the sizes chosen in setUpSurfaceAndCamera stay
     * in force.
     */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
