/*
 * Encodes the start of a large-file transfer: a four-byte size, a two-byte crc16, then the hash
 * bytes.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class StartLargeFileTransferParam extends BaseParameter {
    public byte[] hash;
    public int size;
    public short crc16;


    public StartLargeFileTransferParam(byte[] hash, int size, short crc16) {
        this.hash = hash;
        this.size = size;
        this.crc16 = crc16;
    }

    @Override
    public byte[] toBytes() {
        // Six fixed bytes come before the hash, so a 32-byte hash gives 38 bytes. A null hash
        // throws here.
        byte[] data = new byte[ hash.length + 6];
        int offset = 0;
        // offset moves forward by 4 and then by 2, so the hash always starts at byte 6.
        System.arraycopy(ByteUtils.intToBytes(size), 0, data, offset, 4);
        offset = offset + 4;
        System.arraycopy(ByteUtils.shortToBytes(crc16), 0, data, offset, 2);
        offset = offset + 2;
        System.arraycopy(hash, 0, data, offset, hash.length);
        return data;
    }

    @Override
    public String toString() {
        return "StartLargeFileTransferParam{" +
                ", hash='" + ByteUtils.toHex(hash) + '\'' +
                ", size=" + size +
                ", crc16=" + crc16 +
                '}' + "\n" + super.toString();
    }
}
