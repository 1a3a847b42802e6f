/*
 * Encodes a fixed ten-byte chunk request: a flag byte, a four-byte offset, the op byte, then a
 * four-byte size.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class FileChunkParam extends BaseParameter {

    public int offset;
    public byte op;
    public int size;
    public boolean flag;

    public FileChunkParam(int offset, byte op, int size, boolean flag) {
        this.offset = offset;
        this.op = op;
        this.size = size;
        this.flag = flag;
    }


    @Override
    public byte[] toBytes() {
        byte[] data = new byte[10];
        // flag becomes 1 or 0 in byte 0, so the byte order here differs from the constructor's
        // argument order.
        data[0] = (byte) (flag ? 1 : 0);
        System.arraycopy(ByteUtils.intToBytes(offset), 0, data, 1, 4);
        data[5] = op;
        System.arraycopy(ByteUtils.intToBytes(size), 0, data, 6, 4);
        return data;
    }
}
