/*
 * Bundles four callbacks behind one mode fixed at construction: a failure listener that does
 * nothing, a tone-curve transform (modes 26 to 28, otherwise the forward curve), a state
 * dispatcher (modes 20 to 23, otherwise clear) and a system-bar insets listener. Each method reads
 * only its own modes.
 */
package app.callbacks

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.colorspace.ColorCurves
import app.colorspace.GammaCurve
import com.google.android.gms.tasks.OnFailureListener
import app.state.StateListener
import app.state.StateObserver
import app.state.StateValue

class MultiModeCallback(
    private val mode: Int
) : OnApplyWindowInsetsListener, StateListener, OnFailureListener, GammaCurve {

    override fun onFailure(error: Exception) {
    }

    override fun transform(value: Double): Double {
        return when (mode) {
            26 -> {
                // Linear to sRGB encoding, sign preserved
                val abs = if (value < 0.0) -value else value
                // Example: 0.5 encodes to (0.5^(1/2.4) − 0.05213) / 0.94787 ≈ 0.7354, and −0.5
                // encodes to −0.7354.
                Math.copySign(
                    if (abs >= 0.0031308049535603718)
                        (Math.pow(abs, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                    else
                        abs / 0.07739938080495357,
                    value
                )
            }
            27 -> {
                // sRGB to linear decoding, sign preserved
                val abs = if (value < 0.0) -value else value
                // Example: 0.5 decodes to (0.94787 × 0.5 + 0.05213)^2.4 ≈ 0.2140; inputs under
                // 0.04045 are multiplied by 0.0774.
                Math.copySign(
                    if (abs >= 0.04045)
                        Math.pow(0.9478672985781991 * abs + 0.05213270142180095, 2.4)
                    else
                        0.07739938080495357 * abs,
                    value
                )
            }
            // Mode 28 inverts the shared parametric curve, and every other unlisted mode applies
            // it forward.
            28 -> ColorCurves.inverseResponse(ColorCurves.parameters, value)
            else -> ColorCurves.response(ColorCurves.parameters, value)
        }
    }

    override fun dispatch(observer: StateObserver, state: StateValue) {
        when (mode) {
            20 -> observer.attach(state)
            21 -> observer.update(state)
            22 -> observer.replace(state)
            23 -> observer.detach()
            else -> observer.clear()
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Every screen pads its root view by the system bar insets
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
