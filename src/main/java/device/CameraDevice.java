package device;

/** A camera device that a face-capture screen drives through its lifecycle. */
public abstract class CameraDevice {
    public abstract void initialize();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    /**
     * Detaching the preview callback is its own step, apart from pause and destroy.
     */
    public abstract void detachPreviewCallback();
}
