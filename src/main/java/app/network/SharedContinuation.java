package app.network;

/**
 * Single shared ApiResponse value; compare against INSTANCE rather than creating new copies.
 */
public final class SharedContinuation extends ApiResponse {
    public static final SharedContinuation INSTANCE = new SharedContinuation();
}
