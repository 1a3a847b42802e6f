/*
 * Receives device state, readiness, busy, browse-data and drive-list events; DeviceCallbackImpl
 * forwards to it and ResultForwarder calls onCardList.
 */
package app.sdcard.callback;

import android.bluetooth.BluetoothDevice;

import app.sdcard.model.SdCardBean;

import java.util.List;

/**
 * 数据传输回调。
 */
public interface DeviceListener {
    /**
     * 点灯命令回复错误。
     */
    void onLightError(int status);

    /**
     * DeviceCallbackImpl calls this for both onDeviceState and onStatus.
     */
    void onDeviceState(BluetoothDevice device, int status);

    void onReady(boolean on);

    void onBusy(boolean busy);

    void onBrowseData(byte[] data);

    /**
     * 返回查询的盘符列表。
     */
    void onCardList(List<SdCardBean> sdCards);

}
