package ai.digitap.faceclient.config;

import java.io.Serializable;

/** STAND-IN for the face SDK's capture settings (see stubs/faceclient): the camera to use. */
public final class DTFaceConfig implements Serializable {
    public enum CameraFacing { FRONT, BACK }

    public final CameraFacing cameraFacing;

    public DTFaceConfig(CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
    }
}
