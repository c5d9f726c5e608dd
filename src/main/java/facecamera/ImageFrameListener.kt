/*
 * Turns each camera frame delivered by an ImageReader into an ARGB bitmap and hands the result of
 * BitmapUtils.compress to the fragment's frame analyzer, dropping frames that arrive while
 * readyForFrame is false. The listener clears that flag before converting and sets it back only
 * when something throws. Each conversion builds and destroys its own RenderScript context and YUV
 * intrinsic, and the fragment's previous frameBitmap is recycled before it is replaced.
 */
package facecamera

import ai.digitap.faceclient.utils.BitmapUtils
import android.graphics.Bitmap
import android.media.ImageReader
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import render.YuvConverter

class ImageFrameListener(
    val host: ViewerHost
) : ImageReader.OnImageAvailableListener {

    override fun onImageAvailable(reader: ImageReader) {
        multiline@ run {
            // acquireNextImage returns null when nothing is queued; this return comes before the
            // try, so there is no frame to close.
            val poseFrame = reader.acquireNextImage() ?: return@run
            val poseIface = host.session
            val screen = poseIface.fragment
            try {
                if (!screen.frameAnalyzer.readyForFrame) {
                    try {
                        poseFrame.close()
                    } catch (_: Exception) {
                        // Silently ignore if closing fails.
                    }
                    return@run
                }

                // RenderScript.create below needs the application context; with no activity the
                // frame is only closed and the flag keeps its value.
                if (screen.activity != null && screen.activity!!.applicationContext != null) {
                    // Only one frame is analyzed at a time; the analyzer re-enables this flag.
                    screen.frameAnalyzer.readyForFrame = false

                    if (screen.frameBitmap != null && !screen.frameBitmap.isRecycled) {
                        screen.frameBitmap.recycle()
                    }

                    // ARGB_8888 takes four bytes per pixel, so a 640x480 frame needs 640*480*4 =
                    // 1,228,800 bytes.
                    screen.frameBitmap = Bitmap.createBitmap(
                        poseFrame.width,
                        poseFrame.height,
                        Bitmap.Config.ARGB_8888
                    )

                    val stepProcessor = YuvConverter(0)
                    val processor = stepProcessor

                    val renderContext = RenderScript.create(
                        screen.activity!!.applicationContext
                    )

                    processor.renderScript = renderContext
                    // U8_4 gives four unsigned bytes per output pixel, matching the ARGB_8888
                    // bitmap that the conversion writes into.
                    processor.yuvToRgb = ScriptIntrinsicYuvToRGB.create(
                        renderContext,
                        Element.U8_4(renderContext)
                    )

                    processor.cachedSize = -1
                    // Convert the YUV camera frame into the ARGB bitmap.
                    processor.convert(poseFrame, screen.frameBitmap)
                    // The frame's RenderScript context goes with its intrinsic once the frame is
                    // converted, so no native context is left behind per frame.
                    processor.yuvToRgb.destroy()
                    renderContext.destroy()

                    val goodFrame: Bitmap =
                        BitmapUtils.compress(screen.frameBitmap, 50)

                    screen.frameAnalyzer.analyze(goodFrame, screen.analysisMode)
                }

            } catch (_: Throwable) {
                // Restoring the flag on any failure keeps later frames from being dropped forever
                // after one frame fails in conversion or analysis.
                screen.frameAnalyzer.readyForFrame = true
            } finally {
                try {
                    // ImageReader hands out at most maxImages frames at once, and acquireNextImage
                    // throws once that many are open, so each acquired frame is closed here.
                    poseFrame.close()
                } catch (_: Exception) {
                    // Silently ignore if closing also fails.
                }
            }
        }
    }
}
