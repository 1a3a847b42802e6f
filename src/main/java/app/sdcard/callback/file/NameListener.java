/*
 * Callback interface delivering either an int error code or a name string.
 */
package app.sdcard.callback.file;

/**
 * 命名结束回调。
 */
public interface NameListener {

    void onError(int code);

    void onName(String name);

}
