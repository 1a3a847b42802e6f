/*
 * Reports a transfer's progress as a float, its end with an int result, and each change of path.
 */
package app.common.callback;

/**
 * Progress of a watch file transfer.
 */
public interface ProgressListener {
    void onProgress(float progress);

    void onStop(int result);

    void onPathChanged(String path);
}
