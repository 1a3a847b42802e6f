/*
 * Callback interface delivering either an int error code or a byte array.
 */
package app.sdcard.callback.file;

/**
 * 获取文件数据完成。
 */
public interface DataListener {

    void onError(int code);

    void onData(byte[] data);

}
