/*
 * Builds the request for an external-flash operation chosen by op. toBytes makes two passes over
 * op: the first picks the total length, and the second fills the fields that follow the shared
 * two-byte header of op and flag. Both switches must agree for each op. A length that is too short
 * makes arraycopy throw, and one that is too long leaves trailing zero bytes. Fields an op does
 * not use are ignored for that op.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class ExternalFlashIoCtrlParam extends BaseParameter {

    // 当前文件是否为最后的一块数据
    public boolean isFinalData = true;

    // 是否结束当前操作
    public boolean isOpEnd = false;

    /**
     * Operation code that selects the layout. Any op not listed in toBytes produces only the two
     * header bytes.
     */
    public int op;

    public int flag;

    //文件操作偏移,包括传输文件时用到
    public int offset;

    /**
     * Sent as four bytes for op 2, and through uint16ToBytes as two bytes for ops 1 and 4.
     */
    public int size;

    // 操作涉及到的文件路径
    public String filePath;

    //传输的文件数据
    public byte[] fileData;

    // 侦听操作类型
    public int watchOp = 0;

    //操作涉及到的扩展信息：文件校验crc16
    public short crc16;

    @Override
    public byte[] toBytes() {
        int length;
        switch (op) {
            case 0:
                // Op 0 carries a four-byte offset followed by the file data. With no data it is
                // just the header and the offset, six bytes.
                length = fileData == null ? 2 + 4 : 2 + 4 + fileData.length;
                break;
            case 1:
            case 4:
                // Ops 1 and 4 are the header, a four-byte offset and a two-byte size, eight bytes
                // in all.
                length = 2 + 4 + 2;
                break;
            case 2:
                // Once isOpEnd is set, op 2 shrinks to the header alone. Otherwise it is the
                // header, a four-byte size and the path bytes, so the path "ab" gives 8 bytes.
                length = isOpEnd ? 2 : 2 + 4 + (filePath == null ? 0 : filePath.getBytes().length);
                break;
            case 3:
                // For op 3, watch operations 1 to 5 append the path after the header; any other
                // watchOp sends only the header.
                switch (watchOp) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        length = 2 + (filePath == null ? 0 : filePath.getBytes().length);
                        break;
                    default:
                        length = 2; // op 和 flag 固定占 2字节
                        break;
                }
                break;
            case 5:
                // Op 5 follows op 2's rule but has no size field, so it is the header plus the
                // path, or the header alone once isOpEnd is set.
                length = isOpEnd ? 2 : 2 + (filePath == null ? 0 : filePath.getBytes().length);
                break;
            case 8:
                length = 4; // op 和 flag 固定占 2字节  ，加上附属信息 2字节的crc。
                break;
            case 11:
                // Op 11 is the header followed by the path bytes, or just the header when filePath
                // is null.
                length = 2 + (filePath == null ? 0 : filePath.getBytes().length);
                break;
            default:
                length = 2;
                break;
        }

        byte[] data = new byte[length];

        data[0] = ByteUtils.intToByte(op);
        // The cast keeps only the low eight bits of flag.
        data[1] = (byte) flag;

        // The second pass writes from byte 2 onward and must stay within the length chosen above.
        switch (op) {
            case 0:
                // The offset fills bytes 2 to 5 in whatever byte order ByteUtils.intToBytes uses.
                System.arraycopy(ByteUtils.intToBytes(offset), 0, data, 2, 4); // 4
                if (fileData != null && fileData.length > 0) {
                    System.arraycopy(fileData, 0, data, 6, fileData.length);
                }
                break;
            case 2:
                // When isOpEnd is set nothing follows the header, which matches the two-byte
                // length chosen for this case.
                if (!isOpEnd) {
                    System.arraycopy(ByteUtils.intToBytes(size), 0, data, 2, 4); // 4
                    // The path is encoded with getBytes in the platform default charset, the same
                    // call the length pass used, so the sizes match.
                    if (filePath != null && filePath.getBytes().length > 0) {
                        System.arraycopy(filePath.getBytes(), 0, data, 6, filePath.getBytes().length);
                    }
                }
                break;
            case 1:
            case 4: {
                System.arraycopy(ByteUtils.intToBytes(offset), 0, data, 2, 4); // 4
                // The size goes through uint16ToBytes into bytes 6 and 7, the end of the
                // eight-byte array.
                System.arraycopy(ByteUtils.uint16ToBytes(size), 0, data, 6, 2); // 2
            }
            break;

            case 5:
                // The path starts right after the header, since op 5 has no size field.
                if (!isOpEnd && filePath != null && filePath.getBytes().length > 0) {
                    System.arraycopy(filePath.getBytes(), 0, data, 2, filePath.getBytes().length);
                }
                break;

            case 3: {
                switch (watchOp) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Only watch operations 1 to 5 carry a path; other values leave the
                        // two-byte header as the whole request.
                        if (filePath != null && filePath.getBytes().length > 0) {
                            System.arraycopy(filePath.getBytes(), 0, data, 2, filePath.getBytes().length);
                        }
                        break;
                }
            }
            break;
            case 11: {
                if (filePath != null && filePath.getBytes().length > 0) {
                    System.arraycopy(filePath.getBytes(), 0, data, 2, filePath.getBytes().length);
                }
            }
            break;
            case 8: {
                // The crc fills bytes 2 and 3. Offset, size and path are not sent for op 8.
                System.arraycopy(ByteUtils.shortToBytes(crc16), 0, data, 2, 2); // 2
            }
            break;
            default:
                break;
        }

        return data;
    }

    @Override
    public String toString() {
        return "ExternalFlashIOCtrlParam{" +
                "op=" + op +
                ", flag=" + flag +
                ", offset=" + offset +
                ", size=" + size +
                ", filePath='" + filePath + '\'' +
                ", isFinalData=" + isFinalData +
                ", isOpEnd=" + isOpEnd +
                ", watchOp=" + watchOp +
                ", crc16=" + ByteUtils.toHex(ByteUtils.shortToBytes(crc16)) +
                "} " + super.toString();
    }
}
