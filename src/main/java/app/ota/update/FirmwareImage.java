/*
 * Holds a firmware image split into 16-byte blocks, so 100 bytes gives ceil(6.25) = 7 blocks.
 */
package app.ota.update;

public class FirmwareImage {
    public int blockCount;
    public byte[] data;
    public int length;
    public int blockIndex;

    public void setData(final byte[] data) {
        blockCount = (int) Math.ceil((float) (length = data.length) / 16);
        this.data = data;
    }
}
