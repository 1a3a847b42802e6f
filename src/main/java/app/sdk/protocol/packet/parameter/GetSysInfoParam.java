/*
 * Encodes five bytes, the function byte followed by the four-byte mask, as the body of the
 * system-info command.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;

public class GetSysInfoParam extends BaseParameter {
    public byte function;
    public int mask;

    public GetSysInfoParam(byte function,int mask) {
        this.mask = mask;
        this.function = function;
    }

    @Override
    public byte[] toBytes() {
        // The size is fixed: one function byte plus one int. Function 1 with mask 3 gives the byte
        // 1, then the four bytes of 3 from intToBytes.
        byte[] data = new byte[5];
        data[0] = function;
        System.arraycopy(ByteUtils.intToBytes(mask), 0, data, 1, 4);
        return data;
    }

    @Override
    public String toString() {
        return "GetSysInfoParam{" +
                "function=" + function +
                "mask=" + mask +
                '}';
    }
}
