/*
 * Callback interface for errors, online and busy state, drive lists, a start signal and lists of
 * FileStruct entries.
 */
package app.sdcard.callback;

import app.sdcard.model.FileStruct;
import app.sdcard.model.SdCardBean;

import java.util.List;

/**
 * 数据传输回调。
 */
public interface SdCardListener {

    void onError(int err);

    void onOnline(boolean online);

    /**
     * 返回查询的盘符列表。
     */
    void onCardList(List<SdCardBean> sdCards);

    void onBusy(boolean busy);

    void onStart();

    void onFileList(List<FileStruct> files);

}
