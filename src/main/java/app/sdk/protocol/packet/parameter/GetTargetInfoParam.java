/*
 * Encodes the target-info request as the four-byte mask followed by a flag byte, which the
 * constructor sets to 0.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class GetTargetInfoParam extends BaseParameter {
    public int mask;
    public byte flag;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
        this.flag = 0x00;
    }

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[5];
        byte[] mask_bytes = ByteUtils.intToBytes(mask);
        // The mask fills bytes 0 to 3, leaving byte 4 for the flag. Because flag is public,
        // callers may change it before encoding.
        System.arraycopy(mask_bytes, 0, data, 0, mask_bytes.length);
        data[4] = flag;
        return data;
    }

    @Override
    public String toString() {
        return "GetTargetInfoParam{" +
                "mask=" + mask +
                '}';
    }
}
