/*
 * Describes a folder read request and serialises it with toBytes into a 10-byte header followed by
 * the path as 4-byte ints. The constructor seeds the path with a single 0. repeatTimes is not
 * written by toBytes.
 */
package app.sdcard.model;

import app.bluetooth.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要读取的文件路径。
 */
public class PathData {

    public byte type = 0;
    public byte readNum = 10;
    public short startIndex = 1;
    public int devHandler = 0;
    public List<Integer> path = new ArrayList<>();
    public int repeatTimes = 3;

    public PathData() {
        path.add(0);
    }

    public byte[] toBytes() {
        if (this.path == null) {
            return null;
        }

        // Each path element takes 4 bytes, so the default path [0] gives dataLen 4 and a 14-byte
        // array.
        int dataLen = path.size() * 4;
        // Header: type, readNum, 2-byte startIndex, 4-byte devHandler and 2-byte length, 10 bytes
        // in all.
        byte[] data = new byte[10 + dataLen];
        int start = 0;
        data[start++] = this.type;
        data[start++] = this.readNum;
        // big-endian
        data[start++] = (byte) ((this.startIndex >> 8) & 0xff);
        data[start++] = (byte) (this.startIndex & 0xff);

        byte[] handler = ByteUtils.intToBytes(this.devHandler);
        System.arraycopy(handler, 0, data, start, handler.length);
        start += handler.length;

        // The length is a byte count, not an element count, written big-endian in 16 bits, so
        // higher bits are dropped.
        data[start++] = (byte) ((dataLen >> 8) & 0xff);
        data[start++] = (byte) (dataLen & 0xff);
        for (Integer item : path) {
            byte[] buff = ByteUtils.intToBytes(item);
            System.arraycopy(buff, 0, data, start, buff.length);
            start += buff.length;
        }

        return data;
    }

    @Override
    public String toString() {
        return "PathData{" +
                "type=" + type +
                ", readNum=" + readNum +
                ", startIndex=" + startIndex +
                ", devHandler=" + devHandler +
                ", path=" + path +
                ", repeatTimes=" + repeatTimes +
                '}';
    }
}
