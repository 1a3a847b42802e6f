/*
 * Holds one unit of device traffic: the device, the raw bytes received and the BasePacket parsed
 * from them. It also keeps the bookkeeping for a request that awaits a reply: a timeout defaulting
 * to 2000 ms, the listener for the reply or error, a resend counter, a sent flag and the send
 * time. toString prints the bytes as hex and formats the device through DeviceUtils.
 */
package c.c.e.packet;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BasePacket;
import c.c.e.protocol.callback.DeviceEventListener;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.DeviceUtils;

public class PacketInfo {

    public BluetoothDevice device;
    /**
     * 数据类型
     */
    public int type;
    /**
     * 收到的原始数据
     */
    public byte[] recvData;
    /**
     * 从原始数据的基础信息
     */
    public BasePacket basePacket;
    /**
     * 该请求超时的时间，单位为毫秒(ms)
     */
    public int timeoutMs = 2000;
    /**
     * 请求之后的回调函数
     */
    public DeviceEventListener callback;
    /**
     * 重发次数
     */
    public int reSendCount;
    /**
     * 指令是否已经发送
     */
    public boolean isSend;
    /**
     * 指令发送的时间
     */
    public long sendTime;

    @Override
    public String toString() {
        return "DataInfo{" +
                "device=" + DeviceUtils.format(device) +
                ", type=" + type +
                ", recvData=" + ByteUtils.toHex(recvData) +
                ", basePacket=" + basePacket +
                ", timeoutMs=" + timeoutMs +
                ", mRcspCmdCallback=" + callback +
                ", reSendCount=" + reSendCount +
                ", isSend=" + isSend +
                ", sendTime=" + sendTime +
                '}';
    }
}
