package app.bluetooth.session;

/**
 * FileSender sends onError on the main thread, passes -1 to onCancel and 100 to onProgress on
 * success.
 */
public interface TransferListener {
    void onCancel(int code);
    void onError(int code, String message);
    void onFinish();
    void onProgress(int progress);
    void onReady();
}
