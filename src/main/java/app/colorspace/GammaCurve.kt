package app.colorspace

/** A colour transfer curve: one encoded or decoded channel value for another. */
fun interface GammaCurve {
    /**
     * One channel value in, one out; the interface checks no range.
     */
    fun transform(value: Double): Double
}
