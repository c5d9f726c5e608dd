package stubs.camera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * STAND-IN FOR THE CAMERA DEVICE (there is none on the host): it gives the frames a run supplies,
 * each an encoded picture (JPEG or PNG bytes), oldest first. A run supplies them with supply(...),
 * or names a folder of picture files in the system property torbevex.camera_frames (read in name
 * order when nothing else was supplied). No frame: null.
 */
public final class StandInCamera {
    public static final String FRAMES_PROPERTY = "torbevex.camera_frames";
    private static final Deque<byte[]> frames = new ArrayDeque<>();

    private StandInCamera() {
    }

    public static synchronized void supply(byte[]... pictures) {
        frames.addAll(Arrays.asList(pictures));
    }

    /** The next frame, or null when the run supplied none. */
    public static synchronized byte[] takeFrame() {
        if (frames.isEmpty()) {
            String folder = System.getProperty(FRAMES_PROPERTY);
            File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    try {
                        frames.add(Files.readAllBytes(f.toPath()));
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return frames.poll();
    }
}
