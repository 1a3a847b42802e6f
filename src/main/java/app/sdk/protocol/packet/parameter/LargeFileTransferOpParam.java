/*
 * Parameter for one step of a large-file transfer, packing an op code with a length and an offset
 * into a fixed-size array.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class LargeFileTransferOpParam extends BaseParameter {
    /**
     * Stored as a short, so lengths above 32767 must be passed in their signed form.
     */
    public short length;
    public int offset;
    public byte op;
    
    public LargeFileTransferOpParam(byte op, short length, int offset) {
        this.length = length;
        this.offset = offset;
        this.op = op;
    }

    @Override
    public byte[] toBytes() {
        // Seven bytes: op, a two-byte length at 1, a four-byte offset at 3; the constructor's
        // argument order matches this layout.
        byte[] data = new byte[7];
        data[0] = op;
        // The length takes bytes 1 and 2 through shortToBytes, and the offset then starts at byte
        // 3.
        System.arraycopy(ByteUtils.shortToBytes(length), 0, data, 1, 2);
        System.arraycopy(ByteUtils.intToBytes(offset), 0, data, 3, 4);
        return data;
    }

    @Override
    public String toString() {
        // The length field is labelled buffer in this text.
        return "LargeFileTransferOpParam{" +
                "buffer=" + length +
                ", offset=" + offset +
                ", op=" + op +
                '}';
    }
}
