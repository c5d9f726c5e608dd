package ai.digitap.faceclient.exception;

/** STAND-IN for the face SDK's error (see stubs/faceclient): a code and a message. */
public class DTException extends Exception {
    public enum DigiTapSdkErrorCode { CAMERA_NOT_FOUND, GET_CAMERA_INFO_FAILED, CAMERA_LAUNCH_FAILED, CAPTURE_FAILED }

    public final DigiTapSdkErrorCode errorCode;

    public DTException(DigiTapSdkErrorCode errorCode) {
        this(errorCode, errorCode.name());
    }

    public DTException(DigiTapSdkErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
