package app.colorspace

import androidx.compose.ui.graphics.colorspace.TransferParameters

/**
 * The parametric transfer curves (ICC type 4) of the sRGB colour space: response decodes an
 * encoded value to linear light, inverseResponse encodes it again; the sign is kept.
 */
object ColorCurves {
    @JvmField
    val parameters = TransferParameters(2.4, 1 / 1.055, 0.055 / 1.055, 1 / 12.92, 0.04045)

    @JvmStatic
    fun response(p: TransferParameters, value: Double): Double {
        val x = Math.abs(value)
        // Below d the curve is the line c·x, so 0.04 decodes to 0.04 / 12.92 ≈ 0.0031.
        val y = if (x >= p.d) Math.pow(p.a * x + p.b, p.gamma) + p.e else p.c * x + p.f
        // Negative inputs mirror the curve: −0.5 gives about −0.214.
        return Math.copySign(y, value)
    }

    @JvmStatic
    fun inverseResponse(p: TransferParameters, value: Double): Double {
        val y = Math.abs(value)
        // The break c·d + f is the decoded value at d, so both directions switch at the same
        // point.
        val x = if (y >= p.c * p.d + p.f) (Math.pow(y - p.e, 1 / p.gamma) - p.b) / p.a else (y - p.f) / p.c
        return Math.copySign(x, value)
    }
}
