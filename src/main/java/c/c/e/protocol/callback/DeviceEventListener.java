package c.c.e.protocol.callback;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;

/**
 * Two channels: decoded replies arrive through onReply, and errors arrive through onError.
 */
public interface DeviceEventListener {
    /**
     * 收到设备的回复命令
     * @param device 来自设备
     */
    void onReply(BluetoothDevice device, CommandBase commandBase);

    /**
     * 发生错误
     * @param device 来自设备
     * @param error 错误
     */
    void onError(BluetoothDevice device, BaseError error);
}
