package app.bluetooth.buffer;

/**
 * 负载区域, 缓存部分数据
 */

public class PayloadBuffer {

    public static final byte[] MAGIC_HEADER = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA,};

    public volatile byte[] data;
    /**
     * read data length
     */
    public volatile int length = 0;

    /**
     * 拷贝buffer
     *
     * @param buffer 数据
     * @param offset 数据offset
     * @param size   data size
     */
    public final void copyFrom(byte[] buffer, int offset, int size) {
        // Invalid input (a null or empty buffer, a negative offset, a size of zero or less, or a
        // range past the end) leaves data and length unchanged.
        if (buffer != null && buffer.length > 0) {
            if (offset >= 0 && size > 0 && size + offset <= buffer.length) {
                // A new array each time, so the caller may reuse its buffer. For example, length
                // 10, offset 4 and size 6 copy bytes 4..9.
                data = new byte[size];
                System.arraycopy(buffer, offset, data, 0, size);
                this.length = size;
            }
        }
    }

}
