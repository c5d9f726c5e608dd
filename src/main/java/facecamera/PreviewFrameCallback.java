/*
 * Turns camera preview frames into downsized bitmaps and hands each one to the host's
 * callbackExecutor as a FrameResultTask. frameGate.ready admits one frame at a time: it is cleared
 * before processing, and this class sets it again only when processing fails.
 */
package facecamera;

import ai.digitap.faceclient.utils.FaceUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

import faceui.CameraHost;
import faceui.PreviewState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import tasks.FrameResultTask;

public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final FaceCameraController controller;

    public PreviewFrameCallback(FaceCameraController faceCameraController) {
        this.controller = faceCameraController;
    }

    @Override // android.hardware.Camera.PreviewCallback
    public final void onPreviewFrame(byte[] data, Camera camera) {
        CameraHost host = this.controller.host;
        host.getClass();
        PreviewState previewState = host.previewState;
        Bitmap bitmap;
        try {
            // Frames that arrive while the gate is closed are dropped, so a slow consumer lowers
            // the frame rate instead of queuing frames.
            if (!previewState.frameGate.ready.booleanValue()) {
                return;
            }
            previewState.frameGate.ready = Boolean.FALSE;
            FaceUtils.getInstance().getClass();
            // encode the NV21 preview frame as JPEG
            Rect rect = new Rect(0, 0, 640, 480);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, 640, 480, null).compressToJpeg(rect, 100, stream);
            byte[] jpegBytes = stream.toByteArray();
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            // The previous full-size bitmap is recycled before being replaced, so only the latest
            // decoded frame stays in memory.
            Bitmap lastBitmap = previewState.lastBitmap;
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                previewState.lastBitmap.recycle();
            }
            FaceUtils.getInstance().getClass();
            previewState.lastBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, null);
            bitmap = FaceUtils.resizeBitmap(previewState.lastBitmap, 50);
        } catch (Throwable ignored) {
            // A failed conversion reopens the gate so the next frame is tried; no result is sent
            // for this frame.
            previewState.frameGate.ready = Boolean.TRUE;
            return;
        }
        try {
            Executor executor = previewState.callbackExecutor;
            if (executor != null) {
                // A missing executor or a failing execute drops the bitmap silently, and the gate
                // then stays closed as far as this class is concerned.
                executor.execute(new FrameResultTask(host, bitmap, 8, false));
            }
        } catch (Throwable ignored) {
        }
    }
}
