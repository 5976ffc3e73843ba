package api.natsuite.natcorder;

/**
 * A recorder that writes a media file.
 */
public interface MediaRecorder {

    /**
     * Told the path of the file once it is finished.
     */
    interface Callback {
        void onRecording(String path);
    }
}
