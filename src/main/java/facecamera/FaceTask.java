/*
 * Runs one FaceCameraController step chosen by kind. Kind 0 stores the result of findCameraId.
 * Kind 1 opens the camera, sets it up when the surface is ready and then queues kind 3 on the UI
 * thread. Kind 3 posts kind 4 to the view, and kinds 2, 4 and any other value install the
 * tap-to-focus touch listener.
 */
package facecamera;

import android.app.Activity;

public final class FaceTask implements Runnable {
    public final int kind;
    public final FaceCameraController controller;

    public FaceTask(FaceCameraController faceCameraController, int i) {
        this.kind = i;
        this.controller = faceCameraController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        FaceCameraController controller = this.controller;
        switch (i) {
            case 0:
                // Queued by initialize for hostType 1; because the executor has one thread, this
                // finishes before a kind 1 task queued later.
                controller.cameraId = controller.findCameraId();
                return;
            case 1:
                controller.openCamera();
                if (controller.surfaceReady) {
                    controller.setUpSurfaceAndCamera();
                }
                try {
                    Activity activity = controller.activity;
                    if (activity != null) {
                        // Kind 3 is queued only when an activity exists; without one, the touch
                        // listener is never installed on this path.
                        activity.runOnUiThread(new FaceTask(controller, 3));
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 2:
                controller.getClass();
                try {
                    controller.textureView.setOnTouchListener(controller.touchListener);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 3:
                controller.getClass();
                try {
                    // Kind 3 is already on the UI thread, but it still posts to the view's queue,
                    // so the listener is installed after the currently running UI work.
                    controller.textureView.post(new FaceTask(controller, 4));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            default:
                controller.getClass();
                try {
                    controller.textureView.setOnTouchListener(controller.touchListener);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }
}
