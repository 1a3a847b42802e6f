/*
 * Describes one drive slot from parseSdCards: its index 0 to 4, type code, name, handler, online
 * bit and the device it came from.
 */
package app.sdcard.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * 设备支持盘符数据模型。
 */
public class SdCardBean implements Serializable {

    public int index;
    public int type;
    public String name;
    /**
     * Stays -1 when parseSdCards reads no handler, as for slot 4.
     */
    public int devHandler = -1;
    public boolean online;
    /**
     * 所处蓝牙设备。
     */
    public BluetoothDevice device;

    @Override
    public String toString() {
        return "SDCardBean{" +
                "index=" + index +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", devHandler=" + devHandler +
                ", online=" + online +
                ", device='" + device + '\'' +
                '}';
    }

}
