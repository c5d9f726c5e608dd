package app.callbacks

/**
 * How a screen lays itself out under the system bars (SecureBaseActivity.getScreenMode); STANDARD:
 * edge to edge, its root padded by the bars' insets.
 */
enum class EdgeToEdgeMode {
    /**
     * The only mode, so every screen that takes one lays out edge to edge.
     */
    STANDARD
}
