/*
 * Holds the header fields and parameter bytes of one parsed packet, which the PacketParser
 * implementations read to build or complete commands. The sequence number defaults to -1 until it
 * is set. toString prints a fixed 0 for an unused field and shows the parameters as hex.
 */
package c.c.e.packet.model;

import app.bluetooth.util.ByteUtils;

public class BasePacket {
    /**
     * 1: 设备发来的命令
     * 其他: 设备对已发命令的回复
     */
    public int type;
    /**
     * 是否有回应
     * 0：无回应
     * 1：有回应
     */
    public int hasResponse;
    public int opCode;
    /**
     * 命令参数的长度
     */
    public int paramLen;
    public int status;
    /**
     * 命令的序列号
     */
    public int opCodeSn = - 1;
    public int xmOpCode;

    public byte[] paramData;


    @Override
    public String toString() {
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + 0 +
                ", opCode=" + opCode +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + ByteUtils.toHex(paramData) +
                '}';
    }
}
