/*
 * Holds a command's raw payload bytes and an optional xmOpCode, and joins them into one byte
 * array.
 */
package c.c.e.packet.model;

public class BaseParameter {
    public int xmOpCode;
    public byte[] data;

    /**
     * A positive xmOpCode becomes one leading byte: xmOpCode 5 with data {1,2} gives {5,1,2}. Null
     * data gives null, and a value above 255 keeps only its low byte.
     */
    public byte[] toBytes(){
        byte[] bytes = null;
        if(data != null) {
            int len = data.length;
            if (xmOpCode > 0) {
                len += 1;
            }
            bytes = new byte[len];
            int end = 0;
            if (xmOpCode > 0) {
                byte[] b = {(byte) xmOpCode};
                System.arraycopy(b, 0, bytes, 0, 1);
                end += 1;
            }
            System.arraycopy(data, 0, bytes, end, data.length);
        }
        return bytes;
    }

    @Override
    public String toString() {
        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
