package app.bluetooth.session;

/**
 * FileSender sends onError3 on the main thread, passes -1 to onCancel2 and 100 to onProgress2 on
 * success.
 */
public interface TransferListener {
    void onCancel2(int code);
    void onError3(int code, String message);
    void onFinish3();
    void onProgress2(int progress);
    void onReady();
}
