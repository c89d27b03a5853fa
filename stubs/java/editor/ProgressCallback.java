// Stand-in for the video editor SDK's progress listener.
package editor;

public interface ProgressCallback {
    void onProgress(float progress);

    void onSuccess();

    void onFailure();
}
