/*
 * Callback interface for a start signal and for FileStruct results, optionally with respNo.
 */
package app.sdcard.callback;

import app.sdcard.model.FileStruct;

/**
 * 文件事件相关回调。
 */
public interface FileListener {

    void onStart();

    void onFile(FileStruct file);

    void onFileAt(int respNo, FileStruct file);

}
